/*
 * Login screen. A button click shows a progress dialog and asks WebRequestProcessor to
 * authenticate the typed user name and password, and the answer comes back as an event on the
 * app's Otto bus. A successful AuthenticateUserEvent opens MainActivity, while a failure or a
 * NetworkErrorEvent shows a snackbar. When the STATUS preference is already true, the screen is
 * skipped at creation.
 */
package com.torvirel.bbs.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.R;
import com.torvirel.bbs.jobs.web.WebRequestProcessor;
import com.torvirel.bbs.jobs.web.events.AuthenticateUserEvent;
import com.torvirel.bbs.jobs.web.events.NetworkErrorEvent;
import com.squareup.otto.Subscribe;

import pax.bat.common.helper.UIHelper;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.STATUS;

public class AuthenticationActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnLogin;
    private EditText edtUserName,edtPassword;
    private ProgressDialog progressDialog;

    /**
     * Called by the bus with the login result. The dialog is dismissed first so it does not stay
     * up, and then a null AuthData means the login failed.
     */
    @Subscribe
    public void authenticateUserResponse(AuthenticateUserEvent authenticateUserEvent) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (authenticateUserEvent.getAuthData() == null)
            new UIHelper().createSnackbar(btnLogin,(getResources().getDimension
                                (R.dimen.text_size_medium)),authenticateUserEvent.getStatusMessage()).show();
        else {
            // finish removes this screen, so Back from MainActivity does not return to the login
            // form.
            startActivity(new Intent(AuthenticationActivity.this, MainActivity.class));
            finish();
        }
    }

    @Subscribe
    public void networkErrorResponse(NetworkErrorEvent networkErrorEvent) {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        new UIHelper().createSnackbar(btnLogin,(getResources().getDimension
                (R.dimen.text_size_medium)),"Please check Network!").show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscriber methods only get events while the activity is registered, between onStart
        // and onStop; a reply that arrives while it is stopped is not delivered here.
        BBSApp.getEventBus().register(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        initViews();
        // A stored true STATUS flag counts as an existing session and goes straight to
        // MainActivity; the default false keeps the login form.
        if(BBSApp.getPrefHelperInstance().getBoolean(STATUS,false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void initViews() {
        btnLogin = findViewById(R.id.btn_authenticate);
        btnLogin.setOnClickListener(this);
        edtUserName = findViewById(R.id.edt_username);
        edtPassword = findViewById(R.id.edt_password);
        progressDialog = new ProgressDialog(AuthenticationActivity.this);
        progressDialog.setTitle("Please wait");
    }

    @Override
    protected void onStop() {
        BBSApp.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_authenticate:
                progressDialog.show();
                new WebRequestProcessor().wsAuthenticateUser(edtUserName.getText().toString(),edtPassword.getText().toString());
                break;
            default:
                break;
        }
    }
}
