package net.ty.android.pf.greeapp57501.task;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The client for the https path of LoginTask and QuestFinishTask. DefaultHttpClient already
 * speaks https on port 443, checking the server's certificate against the platform's trusted
 * certificates.
 */
public class MyHttpClient extends DefaultHttpClient {
}
