/*
 * Keeps each content item in one of two sets, ready or pending. An item counts as ready when the
 * ordinal of its lifecycle ready state is at least the target state's ordinal, and membership is
 * updated each time the item's ready-to-display signal fires. The listener gets onShowContent when
 * the pending set empties and onHideContent when it fills again, and the _contentShown flag makes
 * each of these transitions report only once. Signals that arrive off the main thread are
 * re-posted to the UI thread, so set updates and listener calls happen there. Disabling
 * unsubscribes from the content and empties both sets, and re-enabling rebuilds them.
 */
package com.gardevo.pcnetandroid.content;

import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle;
import com.gardevo.pcnetandroid.content.overlays.IOverlayView;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks the ready state of a list of {@link IContent} objects and notifies
 * its listener once all content is ready, or when it no longer is.
 */
public class ContentReadyHandler implements Signal.Handler<IContent>
{
    private final Set<IContent> _pendingContent = new HashSet<>();
    private final Set<IContent> _readyContent = new HashSet<>();
    private final Object _key;
    private final List<IContent> _contentList;
    private final ContentReadyListener _listener;
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * The comparison depends on enum declaration order. For example, with a target ordinal of 2,
     * an item at ordinal 3 is ready and one at ordinal 1 is pending.
     */
    private final int _readyStateOrdinal;
    private final ThreadUtils _threadUtils;
    
    private boolean _enabled = true;
    /**
     * Holds the last notification sent to the listener, so that a repeated show or hide is
     * suppressed.
     */
    private boolean _contentShown = false;
    
    public ContentReadyHandler(
            final Object key,
            final List<IContent> contentList,
            final ContentReadyListener listener,
            final IContentLifecycle.ReadyState readyState,
            final ThreadUtils threadUtils)
    {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();
        
        // With an empty list both sets stay empty, so the constructor call to updateContentShown
        // fires onShowContent right away.
        for (final IContent content : contentList)
        {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal)
                _readyContent.add(content);
            else
                _pendingContent.add(content);
            
            // After this initial classification, any later state change reaches the handler only
            // through onDispatch.
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        
        // The listener can be called from inside the constructor, before the handler is returned
        // to its creator.
        updateContentShown();
    }
    
    public void setEnabled(boolean enabled)
    {
        // Calling this again with the current value does nothing, so the handler is never
        // registered twice with the same content from here.
        if (_enabled != enabled)
        {
            _enabled = enabled;
            
            for (final IContent content : _contentList)
            {
                if (_enabled)
                {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal)
                    {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    }
                    else
                    {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                }
                else
                {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    // While disabled, both sets stay empty and onDispatch ignores signals. No
                    // listener call is made on disable, so _contentShown keeps its last value.
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            
            // The sets are recomputed from current states, so a change that happened while
            // disabled is reported now; for example, if content was shown and an item is now
            // pending, onHideContent fires.
            if (_enabled)
            {
                updateContentShown();
            }
        }
    }
    
    @Override
    public void onDispatch(final IContent data)
    {
        // Force this to run on the UI thread
        if (!_threadUtils.isMainThread())
        {
            // The same item is re-posted to the UI thread, and _enabled is checked only when that
            // post runs, so a signal queued before a disable is dropped.
            _threadUtils.runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    onDispatch(data);
                }
            });
        }
        else if (_enabled)
        {
            // The state is read when the signal is handled rather than when it was sent, so a
            // posted dispatch uses the item's latest state.
            final IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            
            if (readyState.ordinal() >= _readyStateOrdinal)
            {
                // Each branch adds the item to one set and removes it from the other, which keeps
                // the two sets disjoint.
                _readyContent.add(data);
                _pendingContent.remove(data);
            }
            else
            {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            
            DpsLog.v(
                    DpsLogCategory.FOLIO_VIEW,
                    "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                    _key,
                    readyState,
                    _readyState,
                    _pendingContent.size(),
                    _readyContent.size(),
                    data.getClass().getSimpleName(),
                    (data instanceof IOverlayView ? ((IOverlayView) data).getData().id : null));
            
            updateContentShown();
        }
    }
    
    private void updateContentShown()
    {
        // Example with two pending items: the first one turning ready leaves one pending and sends
        // nothing. The second leaves none pending and sends onShowContent once. If either drops
        // below the target state, onHideContent follows.
        if (_pendingContent.isEmpty())
        {
            if (!_contentShown)
            {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        }
        else if (_contentShown)
        {
            _contentShown = false;
            _listener.onHideContent(_key);
        }
    }
    
    /**
     * Both callbacks receive the key given to the constructor, so one listener can tell several
     * handlers apart.
     */
    public interface ContentReadyListener
    {
        void onHideContent(Object key);
        
        void onShowContent(Object key);
    }
    
}
