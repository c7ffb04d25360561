package com.elbetra.sweekandroid.ui.fragments.login.utils;

import android.content.Context;

import com.facebook.AccessToken;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences.AbstractSequence;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences.FbLoginSequence;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences.FbSignUpSequence;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences.SimpleLoginSequence;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences.SimpleSignUpSequence;

import java.lang.ref.WeakReference;

/**
 * Singleton class that starts the login and sign up sequences and keeps track of the current one
 */
public class SweekLoginManager {

    /**
     * Created lazily on first use. Creation is guarded because getInstance is synchronized.
     */
    private static SweekLoginManager instance = null;

    /**
     * Holds only the most recently started sequence, and holds it strongly, so its listener stays
     * reachable until the sequence receives registration completion. Starting another sequence
     * replaces this one, and the replaced sequence never receives registration completion from
     * here.
     */
    private AbstractSequence currentSequence;

    private SweekLoginManager() {
    }

    /**
     * Get the instance of the {@link SweekLoginManager}
     *
     * @return The shared instance of {@link SweekLoginManager}
     */
    public static synchronized SweekLoginManager getInstance() {
        if (instance == null) {
            instance = new SweekLoginManager();
        }
        return instance;
    }

    /**
     * Starts a simple SignUp using a {@link PostUserRequestBody}
     * @param context Context used by the sequence steps
     * @param retrofitRemoteDataRepository The data repository to connect to the server
     * @param postUserRequestBody The body containing the user information
     * @param sequenceExecutionListener The listener notified about the result of the sequence
     */
    public void startSimpleSignUp(WeakReference<Context> context,
                                  RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                  PostUserRequestBody postUserRequestBody,
                                  SequenceExecutionListener sequenceExecutionListener) {
        SimpleSignUpSequence signUpSequence = new SimpleSignUpSequence(context,
                retrofitRemoteDataRepository,
                postUserRequestBody);
        signUpSequence.setSequenceExecutionListener(sequenceExecutionListener);
        signUpSequence.start();
        // The sequence is stored only after start() returns. A registration notification that
        // arrives during start() goes to whichever sequence was stored before, or to none.
        currentSequence = signUpSequence;
    }

    /**
     * Starts An SignUp with Facebook using a {@link AccessToken}
     * @param context Context used by the sequence steps
     * @param retrofitRemoteDataRepository The data repository to connect to the server
     * @param accessToken Facebook {@link AccessToken} obtained from the authorization
     * @param sequenceExecutionListener The listener notified about the result of the sequence
     */
    public void startFbSignUp(WeakReference<Context> context,
                              RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                              AccessToken accessToken, SequenceExecutionListener sequenceExecutionListener) {
        FbSignUpSequence fbSignUpSequence = new FbSignUpSequence(context,
                retrofitRemoteDataRepository,
                accessToken);

        fbSignUpSequence.setSequenceExecutionListener(sequenceExecutionListener);
        fbSignUpSequence.start();

        currentSequence = fbSignUpSequence;
    }

    /**
     * Start Login using username and password
     * @param context Context used by the sequence steps
     * @param retrofitRemoteDataRepository The data repository to connect to the server
     * @param username The entered username
     * @param password The entered password
     * @param sequenceExecutionListener The listener notified about the result of the sequence
     */
    public void startSimpleLogin(WeakReference<Context> context,
                                 RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                 String username,
                                 String password,
                                 SequenceExecutionListener sequenceExecutionListener) {
        SimpleLoginSequence simpleLoginSequence = new SimpleLoginSequence(context,
                retrofitRemoteDataRepository,
                username,
                password);
        simpleLoginSequence.setSequenceExecutionListener(sequenceExecutionListener);
        simpleLoginSequence.start();
        currentSequence = simpleLoginSequence;
    }

    /**
     * Starts the Login using Facebook
     * @param context Context used by the sequence steps
     * @param retrofitRemoteDataRepository The data repository to connect to the server
     * @param accessToken Facebook {@link AccessToken} obtained from the authorization
     * @param sequenceExecutionListener The listener notified about the result of the sequence
     */
    public void startFbLogin(WeakReference<Context> context,
                             RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                             AccessToken accessToken,
                             SequenceExecutionListener sequenceExecutionListener) {
        FbLoginSequence fbLoginSequence = new FbLoginSequence(context,
                retrofitRemoteDataRepository,
                accessToken);

        fbLoginSequence.setSequenceExecutionListener(sequenceExecutionListener);
        fbLoginSequence.start();

        currentSequence = fbLoginSequence;
    }

    /**
     * Notify the current Sequence that the device registration has completed.
     */
    public void notifyDeviceRegistrationComplete() {
        // The notification is delivered at most once per stored sequence. After delivery the field
        // is cleared, so later calls are ignored until another sequence starts.
        if (currentSequence != null) {
            currentSequence.onRegistrationComplete();
            currentSequence = null;
        }
    }
}
