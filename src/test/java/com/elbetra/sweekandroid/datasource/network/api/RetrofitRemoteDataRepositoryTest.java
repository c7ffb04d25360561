package com.elbetra.sweekandroid.datasource.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datasource.local.service.DatabaseJobIntentService;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.SweekLoginManager;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitRemoteDataRepositoryTest {

    private static final String SUCCESS = "success";

    private ApiServer server;
    /** The login and sign-up screens hand their activity to the sequences (DeviceInfo reads its display). */
    private Activity context;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        System.setProperty(RetrofitNetworkModuleKt.API_URL_SETTING, server.getBaseUrl());
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        GlobalContextExtKt.stopKoin();
        System.clearProperty(RetrofitNetworkModuleKt.API_URL_SETTING);
        server.stop();
    }

    /**
     * Starts a login or sign-up sequence as the screens do (their data wiped first) and answers its outcome:
     * SUCCESS or the error object the sequence reported.
     */
    private Object runSequence(Consumer<SequenceExecutionListener> start) throws Exception {
        AuthUtils.Companion.getInstance().deleteAllUserData(context, KoinJavaComponent.get(LocalDataRepository.class));
        // JobScheduler does not run jobs under Robolectric: hand the queued database clear to the service as the system would.
        Method onHandleWork = DatabaseJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(DatabaseJobIntentService.class).create().get(), new Intent());
        List<Object> outcome = new ArrayList<>();
        start.accept(new SequenceExecutionListener() {
            @Override
            public void onExecutionSuccess() {
                outcome.add(SUCCESS);
            }

            @Override
            public void onExecutionError(Object object) {
                outcome.add(object);
            }
        });
        // RegistrationIntentService does not run here; its "registrationComplete" broadcast makes the screen call this.
        SweekLoginManager.getInstance().notifyDeviceRegistrationComplete();
        waitFor(outcome);
        return outcome.get(0);
    }

    /** Runs the main looper until the answer of a request, on its io thread, has come (10 s at most). */
    private static void waitFor(List<Object> outcome) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, outcome.size());
    }

    @Test
    public void aUserSignsUpThenLogsInWithATokenAndReadsBackItsUser() throws Exception {
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        AuthUtils auth = AuthUtils.Companion.getInstance();

        assertEquals(SUCCESS, runSequence(listener -> SweekLoginManager.getInstance().startSimpleSignUp(
                new WeakReference<Context>(context), repository,
                new PostUserRequestBody(context, "ada@example.org", "ada", "Analytical1843"), listener)));
        long userId = auth.getLoggedUserId(context);
        assertNotNull(auth.getTokenString(context));

        assertEquals(SUCCESS, runSequence(listener -> SweekLoginManager.getInstance().startSimpleLogin(
                new WeakReference<Context>(context), repository, "ada@example.org", "Analytical1843", listener)));
        assertNotNull(auth.getTokenString(context));
        assertEquals(userId, auth.getLoggedUserId(context));
        assertEquals("ada", auth.getLoggedUsername(context));
        assertEquals("ada@example.org", auth.getLoggedEmail(context));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        AuthUtils auth = AuthUtils.Companion.getInstance();
        assertEquals(SUCCESS, runSequence(listener -> SweekLoginManager.getInstance().startSimpleSignUp(
                new WeakReference<Context>(context), repository,
                new PostUserRequestBody(context, "grace@example.org", "grace", "Compiler1952"), listener)));

        Object error = runSequence(listener -> SweekLoginManager.getInstance().startSimpleLogin(
                new WeakReference<Context>(context), repository, "grace@example.org", "NotMyPassword", listener));

        assertEquals(context.getString(R.string.invalid_credentials), error);
        assertNull(auth.getTokenString(context));
        assertNull(auth.getLoggedEmail(context));
    }

    @Test
    public void anExpiredTokenIsRefreshed() throws Exception {
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        AuthUtils auth = AuthUtils.Companion.getInstance();
        assertEquals(SUCCESS, runSequence(listener -> SweekLoginManager.getInstance().startSimpleSignUp(
                new WeakReference<Context>(context), repository,
                new PostUserRequestBody(context, "alan@example.org", "alan", "Enigma1936"), listener)));
        assertEquals(SUCCESS, runSequence(listener -> SweekLoginManager.getInstance().startSimpleLogin(
                new WeakReference<Context>(context), repository, "alan@example.org", "Enigma1936", listener)));
        // an hour later: the saved token's time is up
        SharedPreferencesManager.getInstance().updateLongSetting(new WeakReference<>(context), "USER_PREF", "access_token_issued_date", 0L);
        assertNull(auth.getTokenResponse(context));

        List<Object> outcome = new ArrayList<>();
        auth.requestAccessToken(context, repository, new TokenRequestListener() {
            @Override
            public void onRequestSuccess(TokenResponseObj token) {
                auth.saveAccessToken(context, token);
                outcome.add(SUCCESS);
            }

            @Override
            public void onRequestFailed(int message) {
                outcome.add(context.getString(message));
            }

            @Override
            public void onRequestFailed(String message) {
                outcome.add(message);
            }
        });
        waitFor(outcome);

        assertEquals(SUCCESS, outcome.get(0));
        assertNotNull(auth.getTokenResponse(context));
    }
}
