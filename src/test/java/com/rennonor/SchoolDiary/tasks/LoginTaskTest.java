/*
 * Signs in through the LoginTask handed out by the application's data-tasks component, whose
 * requests reach the backend through the schooldiary.server setting. Known users sign in by email
 * or by phone, and a wrong password returns an Error carrying the HTTP response.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.services.NullableResult;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in through the LoginTask the app's data-tasks component hands out (NetModule's Retrofit), sent to the stand-in by schooldiary.server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest extends StandInTest {
    private LoginTask task;

    @Before
    public void start() {
        task = ((AppRennonor) RuntimeEnvironment.getApplication()).getDataTasksComponent().getLoginTask();
    }

    /**
     * NullableResult wraps the Authorization: Ok holds the value and Error holds the failed
     * response.
     */
    private NullableResult<? extends Authorization> login(String username, String password) throws InterruptedException {
        return BuildersKt.<NullableResult<? extends Authorization>>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> task.login(username, password, continuation));
    }

    @Test
    public void dataFileUserSignsInByEmailOrPhone() throws Exception {
        Authorization byEmail = ((NullableResult.Ok<? extends Authorization>) login("teacher@school.test", "teacher123")).getValue();
        assertEquals("success", byEmail.getStatus());
        assertEquals(101L, byEmail.getUserId());
        // The phone sign-in belongs to user 201, whose session id is the token the network test
        // also uses.
        Authorization byPhone = ((NullableResult.Ok<? extends Authorization>) login("+910000000201", "parent123")).getValue();
        assertEquals("token-201", byPhone.getSession().getId());
    }

    @Test
    public void wrongPasswordIsRefusedWith401() throws Exception {
        NullableResult<? extends Authorization> result = login("teacher@school.test", "wrong");
        // The cast fails the test if the result is not an Error; its response exposes the status
        // code 401.
        assertEquals(401, ((NullableResult.Error) result).getResponse().code());
    }
}
