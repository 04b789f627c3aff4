/*
 * Reads one user profile from the backend's data file and checks that Gson maps it onto
 * UserResponse, including the nested phone, module, academic year and child lists.
 */
package com.rennonor.SchoolDiary.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileReader;
import java.io.Reader;
import org.junit.Test;

/** Setting up keeps the phone, branch, modules and current academic year of the profile the backend stand-in answers. */
public class UserResponseJsonTest {
    @Test
    public void standInUserProfileReadsAsUserResponse() throws Exception {
        JsonObject profile;
        try (Reader r = new FileReader("stubs/backend/data/user.json")) {
            // The profile sits under the key naming the user path and user 201, the same user
            // whose id is checked below.
            profile = new JsonParser().parse(r).getAsJsonObject().getAsJsonObject("/api/user @201");
        }
        UserResponse u = new Gson().fromJson(profile, UserResponse.class);
        assertEquals(201, u.getId());
        assertEquals("0000000201", u.getPhone().getNationalNumber());
        assertEquals(1, u.getSchoolBranchId());
        assertEquals("ECBA73", u.getModules().get(0).getKey());
        // The first academic year listed is expected to be the current one.
        assertTrue(u.getAcademicYears().get(0).isCurrentYear());
        assertEquals(2026, u.getAcademicYears().get(0).getId());
        assertEquals(301, u.getChildren().get(0).getId());
    }
}
