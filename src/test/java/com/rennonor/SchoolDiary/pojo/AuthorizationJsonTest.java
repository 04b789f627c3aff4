/*
 * Reads the sign-in answer from the backend's data file and checks that Gson maps it onto
 * Authorization, from the status and session down to the nested module list and the user list.
 */
package com.rennonor.SchoolDiary.pojo;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileReader;
import java.io.Reader;
import org.junit.Test;

/** Sign-in keeps the token, user, modules and default recipient that the backend stand-in answers with. */
public class AuthorizationJsonTest {
    @Test
    public void standInSignInAnswerReadsAsAuthorization() throws Exception {
        JsonObject answer;
        // The path is relative to the working directory, so the test has to run from the module
        // root; the answer used is the second entry of the signin array.
        try (Reader r = new FileReader("stubs/backend/data/signin.json")) {
            answer = new JsonParser().parse(r).getAsJsonObject().getAsJsonArray("signin")
                    .get(1).getAsJsonObject().getAsJsonObject("authorization");
        }
        Authorization a = new Gson().fromJson(answer, Authorization.class);
        assertEquals("success", a.getStatus());
        assertEquals("token-201", a.getSession().getId());
        assertEquals(201, a.getUserId());
        assertEquals("ECBA73", a.getSchool().getModules().get(0).getKey());
        assertEquals("101", a.getDefaultRecipient().getId());
        assertEquals(201, a.getAllUsers().get(0).getId());
    }
}
