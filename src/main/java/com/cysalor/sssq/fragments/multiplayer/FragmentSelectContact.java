/*
 * Lets the user pick an email contact to challenge, or start a match with a typed address.
 * Contacts come from a loader on the activity's LoaderManager, restarted with the search text on
 * each edit. Each non-empty result is sent to the game server to find which addresses belong to
 * players. The list is then shown with matched contacts first. Tapping a matched contact requests
 * a new game. Tapping any other contact opens an email invitation. The footer play button appears
 * only when the list is empty, and starts a game with the typed address if it is a valid email.
 */
package com.cysalor.sssq.fragments.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterContactsList;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentTurn;
import com.cysalor.sssq.helpers.Constants;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.loaders.LoaderContacts;
import com.cysalor.sssq.models.Contact;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSReturnedContact;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestMatchContact;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectContact extends FragmentTurn implements LoaderManager.LoaderCallbacks<List<Contact>>, AdapterView.OnItemClickListener, View.OnClickListener {

    private EditText editText;
    private AdapterContactsList contactsListAdapter;
    private ListView listView;
    private LayoutInflater layoutInflater;
    /**
     * Play button in the list footer, kept hidden unless setData receives an empty list.
     */
    private View footerButton;
    /**
     * Written into the search box when the view is built, before the text watcher is attached.
     */
    private String searchTerm;

    /**
     * Reloads contacts after every edit, so each keystroke restarts the loader and drops the
     * previous load.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Non-empty text goes to onCreateLoader as the "searchTerm" extra; cleared text passes
            // a null bundle, which builds the unfiltered loader.
            if (!TextUtils.isEmpty(editable)) {
                Bundle bundle = new Bundle();
                bundle.putString("searchTerm", editable.toString());
                getActivity().getSupportLoaderManager().restartLoader(Constants.CONTACTS_LOADER_ID, bundle, FragmentSelectContact.this);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(Constants.CONTACTS_LOADER_ID, null, FragmentSelectContact.this);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same adapter is reattached if the view is
        // rebuilt.
        contactsListAdapter = new AdapterContactsList(getActivity());
        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GAReportAnalytics("Head to Head - Email Contacts");

        // When the application is not yet initialised, every fragment is popped and none of the
        // view setup below runs.
        if (!((SkySportsApp) getActivity().getApplication()).initialised) {
            getInterface().popAll();
        } else {
            listView = (ListView) view.findViewById(R.id.contacts_list);

            View footer = layoutInflater.inflate(R.layout.footer_contacts_list, listView, false);
            footerButton = footer.findViewById(R.id.play_button);
            footerButton.setVisibility(View.GONE);
            footerButton.setOnClickListener(this);

            editText = (EditText) view.findViewById(R.id.search_text);
            // Setting the text before addTextChangedListener keeps this assignment from triggering
            // a reload.
            editText.setText(searchTerm);
            editText.addTextChangedListener(textWatcher);

            // The footer is added before setAdapter, as older ListView versions require, and is
            // not selectable, so its row never reaches onItemClick; only the button inside handles
            // clicks.
            listView.addFooterView(footer, null, false);
            listView.setAdapter(contactsListAdapter);
            listView.setOnItemClickListener(this);

            FontTextView title = (FontTextView) view.findViewById(R.id.title);
            title.setText(getString(R.string.INVITE_SCREEN_BTN_EMAIL));

            ViewUtils.attachOnClickListeners(view, this, R.id.back);


            // Initial load with a null bundle, which means all contacts.
            getActivity().getSupportLoaderManager().restartLoader(Constants.CONTACTS_LOADER_ID, null, this);
            showTutorialNew();
        }
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle bundle) {
        LoaderContacts contacts = null;
        if (bundle != null) {
            String searchTerm = bundle.getString("searchTerm");
            contacts = new LoaderContacts(getActivity(), searchTerm);
        } else {
            contacts = new LoaderContacts(getActivity());
        }
        return contacts;
    }

    /**
     * Sends every contact's email as a JSON array, with the device ID and token, to ask the server
     * which addresses belong to players. On failure, the contacts are still shown, just without
     * game IDs.
     */
    public void getContacts(final List<Contact> data) {
        List<String> emails = new ArrayList<String>();
        for (Contact contact : data) {
            emails.add(contact.email.toString());
        }

        Gson gson = new GsonBuilder().create();

        JsonArray emailArray = gson.toJsonTree(emails).getAsJsonArray();

        RequestMatchContact requestMatchContact = new RequestMatchContact(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if( getActivity() != null ) {
                    getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                    setData(data);
                }
            }
        }, new Response.Listener<List<WSReturnedContact>>() {
            @Override
            public void onResponse(List<WSReturnedContact> response) {
                // Each returned email is compared with every contact, so duplicate addresses all
                // receive the same game ID; if the server returns an email twice, the later
                // entry's _id wins.
                if( getActivity() != null && data != null) {
                    for (int i = 0; i < response.size(); i++) {
                        for (int y = 0; y < data.size(); y++) {
                            if (response.get(i).email.equals(data.get(y).email)) {
                                data.get(y).gameUID = response.get(i)._id;
                            }
                        }
                    }

                    // A stable partition that keeps relative order: for A(no id), B(id), C(no id),
                    // D(id), B goes to index 0, D to index 1, and A and C are appended, giving B,
                    // D, A, C.
                    List<Contact> orderedData = new ArrayList<Contact>();
                    int withCount = 0;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).gameUID != null) {
                            orderedData.add(withCount, data.get(i));
                            withCount++;
                        } else {
                            orderedData.add(data.get(i));
                        }
                    }
                    getInterface().showProgress(false);
                    setData(orderedData);
                }
            }
        },
                UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface()), emailArray);

        getQueue().add(requestMatchContact);
    }


    /**
     * Replaces the adapter contents, clears any email error on the search box and hides the
     * progress indicator. An empty list shows the footer play button so a typed address can be
     * used instead.
     */
    public void setData(List<Contact> data) {
        contactsListAdapter.swapData(data);
        contactsListAdapter.notifyDataSetChanged();
        editText.setError(null);
        if (data.isEmpty()) {
            footerButton.setVisibility(View.VISIBLE);
        } else {
            footerButton.setVisibility(View.GONE);
        }
        getInterface().showProgress(false);
    }

    /**
     * An empty result shows the failure toast only when the search box is empty, since a search
     * that matches nothing is expected; either way the empty list reveals the play button.
     */
    @Override
    public void onLoadFinished(Loader<List<Contact>> listLoader, List<Contact> contacts) {
        //Kind of a hack. If contacts are empty might be an error. Should propagate error back
        //from loader but not implemented...
        if (contacts.isEmpty()) {
            if (editText.getText().toString().isEmpty()) {
                getInterface().showToast(getString(R.string.ALERT_CONTACTS_FAILED));
            }
            setData(new ArrayList<Contact>());
        } else {
            getContacts(contacts);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> listLoader) {
    }

    /**
     * Only a non-null, non-empty gameUID means the contact is a player; otherwise an invitation is
     * offered instead of a game.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Contact contact = contactsListAdapter.getItem((int) id);

        if (contact.gameUID != null && !contact.gameUID.isEmpty()) {
            requestNewGame(contact.gameUID, false);
        } else {
            // Prefills recipient, subject and body and lets the user choose the sending app
            // through the system chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.email.toString()});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Play against me in Sky Sports Soccer Quiz!");
            intent.putExtra(Intent.EXTRA_TEXT, "Hello,\n" +
                    "\n" +
                    "This is your exclusive invitation from one of your friends to play the Sky Sports Soccer Quiz. \n" +
                    "\n" +
                    "Download the app now for FREE to start playing and challenge your friends!\n" +
                    "\n" +
                    "App Store: http://links.example/ios \n" +
                    "Google Play: http://links.example/android \n" +
                    "\n" +
                    "For more information and latest updates, go to our Facebook page at " +
                    "https://social.example/gamepage\n" +
                    "\n" +
                    "Enjoy the game!");

            startActivity(Intent.createChooser(intent, "Choose email..."));
        }
    }

    /**
     * Overrides the base class hook: a created match moves on to question pack selection, a
     * failure shows a toast.
     */
    @Override
    protected void onNewGame(Match match, boolean success) {
        if (success) {
            moveToChooseQuestionPack(match);
        } else {
            showToast(getString(R.string.ALERT_GAME_CREATE_FAILED));
        }
    }

    private void moveToChooseQuestionPack(Match match) {
        Bundle b = new Bundle();
        b.putParcelable("match", match);
        getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_button:
                createGameFromEmail();
                break;

            case R.id.back:
                getInterface().onBackPressed();
                break;
        }
    }

    /**
     * Method to create a new game using an entered email address.
     */
    private void createGameFromEmail() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        final String email = editText.getText().toString();
        editText.setError(null);
        if (email.matches(Patterns.EMAIL_ADDRESS.pattern())) {
            requestNewGame(email, false);
        } else {
            editText.setError(getString(R.string.ALERT_INVALID_EMAIL));
        }
    }

    private void showTutorialNew() {
        TutorialBuilder builder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.b2)
                .setMessage(R.string.TUT_03_INVITE_EMAIL)
                .setButtonOne(R.string.BTN_CONTINUE, null);
        // Shows the single-button email-invite tutorial for the TUT_03_INVITE_EMAIL stage.
        TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_03_INVITE_EMAIL, true);
    }

    /**
     * The loader lives on the activity's LoaderManager, not the fragment's, so it is destroyed
     * here to stop it delivering results to callbacks whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportLoaderManager().destroyLoader(Constants.CONTACTS_LOADER_ID);
    }
}
