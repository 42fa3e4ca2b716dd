// Stand-in for Google+ PlusClient: loads the people in the signed-in account's circles, kept in
// memory, and answers the listener on the main looper.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class PlusClient extends GooglePlayServicesClient {
    public interface OnPeopleLoadedListener {
        void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
    }

    /** The people in the signed-in account's circles. */
    public static final List<Person> circles = new ArrayList<Person>();

    public PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
        super(context, callbacks, failed);
    }

    public void loadPeople(final OnPeopleLoadedListener listener, int collection) {
        final ConnectionResult status = new ConnectionResult(isConnected() ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED, null);
        final PersonBuffer people = new PersonBuffer(isConnected() ? circles : new ArrayList<Person>());
        main.post(new Runnable() { public void run() { listener.onPeopleLoaded(status, people, null); } });
    }
}
