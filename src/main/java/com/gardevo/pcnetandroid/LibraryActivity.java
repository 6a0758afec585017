/*
 * Shows the library screen: the folio cover grid, a menu offering sign-in or sign-out, and a
 * message when a sign-in fails. onCreate injects the fields from the application graph, builds the
 * grid from the view model, listens to the library model's change signal and starts an update;
 * onDestroy stops listening. Sign-in goes through a dialog whose fields are handed to the model.
 * Both sign-in and sign-out show a busy message when the model refuses to start them.
 */
package com.gardevo.pcnetandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardevo.pcnetandroid.library.CoverAdapter;
import com.gardevo.pcnetandroid.library.CoverGridView;
import com.gardevo.pcnetandroid.library.PreviewCachingStrategyFactory;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.model.LibraryViewModel;
import com.gardevo.pcnetandroid.library.operation.LibraryUpdate;
import com.gardevo.pcnetandroid.library.operation.Operation;
import com.gardevo.pcnetandroid.library.operation.SignIn;
import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;
import com.gardevo.pcnetandroid.model.PropertyChange;
import com.gardevo.pcnetandroid.signal.Signal;

import java.util.List;

import javax.inject.Inject;

/**
 * The library: the folios' covers, sign-in and sign-out. The library is updated at start.
 */
public class LibraryActivity extends Activity {
    @Inject
    LibraryModel _libraryModel;
    @Inject
    LibraryViewModel _libraryViewModel;
    @Inject
    FolioPreviewProvider _folioPreviewProvider;
    @Inject
    PreviewCachingStrategyFactory _previewCachingStrategyFactory;

    /**
     * Tells the user when a sign-in has failed. It follows the model, so it also hears of a
     * sign-in that ends before signIn returns.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _signInEndedHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            // A change of the current state-changing operation whose old value is a SignIn means
            // that sign-in has just left the slot, and a non-null error on it marks a failure.
            // Other properties, and a SignIn that ended without an error, are ignored.
            for (PropertyChange<LibraryModel> change : changes) {
                if (change.getPropertyName().equals("currentStateChangingOperation") && change.getOldValue() instanceof SignIn
                        && ((SignIn) change.getOldValue()).getError() != null) {
                    // Uses runOnUiThread so the toast is made on the UI thread, whatever thread
                    // the model dispatches from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LibraryActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected field is used. It works because this class is listed in the
        // module adapter's injects.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setContentView(R.layout.library);
        CoverGridView coverGrid = (CoverGridView) findViewById(R.id.cover_grid);
        coverGrid.setAdapter(new CoverAdapter(this, _libraryViewModel, _folioPreviewProvider, _libraryViewModel.getDisplayableFolios()));
        _previewCachingStrategyFactory.create(coverGrid);
        // Subscribed before update so that no change caused by this activity's own calls is
        // missed.
        _libraryModel.getChangedSignal().add(_signInEndedHandler);
        _libraryModel.update();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed so the model no longer calls into this activity after it is destroyed.
        _libraryModel.getChangedSignal().remove(_signInEndedHandler);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource ids double as item ids, and the two methods below look the items up
        // by them.
        menu.add(Menu.NONE, R.string.sign_in, Menu.NONE, R.string.sign_in);
        menu.add(Menu.NONE, R.string.sign_out, Menu.NONE, R.string.sign_out);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show, so exactly one of the two items is visible for
        // the current state.
        boolean isSignedIn = _libraryModel.isSignedIn();
        menu.findItem(R.string.sign_in).setVisible(!isSignedIn);
        menu.findItem(R.string.sign_out).setVisible(isSignedIn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.sign_in) {
            showAuthentication();
        } else if (item.getItemId() == R.string.sign_out) {
            // A running update is cancelled and signs out once removed; any other operation refuses.
            Operation<?> running = _libraryModel.getCurrentStateChangingOperation();
            if (_libraryModel.signOut() == null && !(running instanceof LibraryUpdate)) {
                Toast.makeText(this, R.string.busy, Toast.LENGTH_LONG).show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The sign-in form; the user is told when sign-in fails.
     */
    public void showAuthentication() {
        final EditText emailAddress = new EditText(this);
        emailAddress.setHint(R.string.email_address);
        emailAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = new EditText(this);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(emailAddress);
        form.addView(password);
        new AlertDialog.Builder(this)
                .setTitle(R.string.sign_in)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The texts are read when the button is pressed and passed on as they are,
                        // even when empty.
                        signIn(emailAddress.getText().toString(), password.getText().toString());
                    }
                })
                .show();
    }

    private void signIn(String emailAddress, String password) {
        // Null means the model did not start the sign-in. A sign-in that starts and then fails is
        // reported later by the change handler.
        if (_libraryModel.signIn(emailAddress, password) == null) {
            Toast.makeText(this, R.string.busy, Toast.LENGTH_LONG).show();
        }
    }
}
