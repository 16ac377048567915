/*
 * Stand-in for the Mint crash-reporting service, which no registry serves: a session is
 * "started" and nothing is reported anywhere.
 */
package com.splunk.mint;

import android.content.Context;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
