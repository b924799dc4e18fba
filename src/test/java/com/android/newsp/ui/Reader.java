/*
 * Sends form requests to the paper server over HttpURLConnection and offers two helpers built on
 * them: user makes sure a mobile number is registered, and score reads a user's points. Every call
 * goes through post, which writes a UTF-8 form body and returns the whole reply as a string.
 */
package com.android.newsp.ui;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import paperserver.PaperServer;

/** Plain requests to the paper server's stand-in. */
public class Reader {

    /** Posts a form to a page of the paper server and gives back its reply. */
    public static String post(String page, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://paper-server.example:8002/android/" + page).openConnection();
        // Enabling output lets the form be written as the request body. Writing a body is what
        // turns the request into a POST.
        c.setDoOutput(true);
        // Closing the output stream ends the body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The reply is read in full and decoded as UTF-8, the same charset used for the form.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user of its own for a test that earns points, registered with the server the first time. */
    public static String user(String mobile) throws Exception {
        // The CheckCode step is posted only when the GetOneUser reply contains "Result":1. It uses
        // the code PaperServer holds for this number. The mobile is returned either way and serves
        // as the uid.
        if (post("GetUsers.ashx", "action=GetOneUser&Mobile=" + mobile + "&Pwd=123456").contains("\"Result\":1")) {
            post("GetUsers.ashx", "action=CheckCode&Mobile=" + mobile + "&Pwd=123456&Code=" + PaperServer.codeFor(mobile));
        }
        return mobile;
    }

    /** The user's score on the server. */
    public static int score(String uid) {
        try {
            // Checked exceptions are wrapped, so callers need no throws clause. A reply without a
            // Score field also ends up as a RuntimeException.
            return new JSONObject(post("UserAction.ashx", "action=GetScore&Uid=" + uid)).getInt("Score");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
