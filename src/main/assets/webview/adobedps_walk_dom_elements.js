// Visits every element under a node, the node first.
window.walkDomElements = function (node, visit) {
    visit(node);
    for (var child = node.firstElementChild; child; child = child.nextElementSibling) {
        window.walkDomElements(child, visit);
    }
};
