/*
 * Shows the stored expenses (Depense) in a list and lets the user open one in the expense form,
 * start a new one from the nature list, open the settings or credentials screens, and upload
 * pending expenses. The list and its adapter are rebuilt from Dal each time the activity starts.
 * The send button registers this activity as the delegate of the shared UpdateManager, then hands
 * it the expenses in states 1 and 4. UpdateManager then calls the upload callbacks, which write
 * each new state to Dal and to the depenses list, and any upload still running is stopped in
 * onDestroy.
 */
package fr.pridalix.cleemy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.pridalix.arrayadapters.S2_listDepensesArrayAdapter;
import fr.pridalix.beans.UpdateManager;
import fr.pridalix.dao.Dal;
import fr.pridalix.model.Depense;
import fr.pridalix.model.Utils;

import java.util.ArrayList;

public class S2_DepensesActivity extends AbstractActivity implements UpdateManager.UpdateInterface{

    private ImageButton createDepense;
    private ImageButton settingsButton;
    private Button sendDepenses;
    private ListView listDepenses;
    private TextView informationsButton;
    private ProgressBar waiter;
    private ImageView imageSendDepensesButton;
    /**
     * The list handed to the adapter in initListDepenses; the upload callbacks replace entries in
     * it at the adapter's position for the same expense.
     */
    private ArrayList<Depense> depenses ;

    /**
     * A new adapter is created on every onStart, so upload callbacks act on the one built for the
     * latest start.
     */
    private S2_listDepensesArrayAdapter adapter;


    /*****************************************************************************************
     * ACTIVITY LIFECYCLE
     ****************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_s2__depenses);

        // Defining variables for widgets
        createDepense = (ImageButton) findViewById(R.id.S2_addNewDepense);
        settingsButton = (ImageButton) findViewById(R.id.S2_SettingsButton);
        listDepenses = (ListView) findViewById(R.id.S2_ListDepenses);
        sendDepenses = (Button) findViewById(R.id.S2_SendDepenses);
        imageSendDepensesButton=(ImageView)findViewById(R.id.imageDepenseButtonSend);
        informationsButton = (TextView) findViewById(R.id.information);
        waiter = (ProgressBar) findViewById(R.id.waiter);

        // Runs after every findViewById above, because the listeners use these fields.
        bindListenner();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The list is loaded here and not in onCreate, so expenses saved in the form appear on
        // returning to this screen.
        initListDepenses();
    }

    /*****************************************************************************************
     * CLASS METHODS
     ****************************************************************************************/


    private void initListDepenses(){

        // Fetching Depenses
        depenses =
                Dal.getInstance(this)
                        .getAllDepenses();

        // Creating adapter for depenses and assigning it to listview.
        adapter =
                new S2_listDepensesArrayAdapter(this,R.layout.s2_celldepenses,depenses);

        // Replaces any adapter set on an earlier start.
        listDepenses.setAdapter(adapter);

    }


    // Binding listenners to widgets
    private void bindListenner(){

        informationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(S2_DepensesActivity.this,S7_CredentialsActivity.class));
            }
        });

        // Defining OnItemListener for ListView
        listDepenses.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped expense itself under the key "Depense", so Depense must be
                // Serializable or Parcelable for this putExtra call to compile.
                Depense selectedDepense = (Depense) parent.getItemAtPosition(position);
                Intent fromS2ToS4 = new Intent(S2_DepensesActivity.this, S4_DepenseFormActivity.class);
                fromS2ToS4.putExtra("Depense", selectedDepense);
                startActivity(fromS2ToS4);
            }
        });

        // Defining Listener for Create Depense Button (ImageButton)
        createDepense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fromS2ToS3 = new Intent(S2_DepensesActivity.this, S3_ListeNaturesActivity.class);
                fromS2ToS3.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(fromS2ToS3);
            }
        });


        // Defining Listener for Settings Button (ImageButton)
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(S2_DepensesActivity.this,S6_SettingsActivity.class));
            }
        });


        // Defining listener for Send Button (Button)
        sendDepenses.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // defining the sending manager and its delegate
                UpdateManager updateManager = UpdateManager.getInstance();
                // UpdateManager is a single shared instance, so the delegate must be set before
                // sendAllNotSent. Only the activity that last pressed send receives the callbacks.
                updateManager.delegate = S2_DepensesActivity.this ;

                // fetching the depenses to be sent (not sent, then failed ones)
                ArrayList<Depense> notSentDepense = Dal.getInstance(S2_DepensesActivity.this)
                        .getDepensesByState(1);
                // State 4 is the one onDepenseUploadFail writes, so expenses that failed on an
                // earlier press are sent again, after the state-1 ones.
                notSentDepense.addAll(Dal.getInstance(S2_DepensesActivity.this)
                        .getDepensesByState(4));



                // uploading the depenses
                updateManager.sendAllNotSent(S2_DepensesActivity.this,notSentDepense);
            }
        });
    }


    /*****************************************************************************************
     * OPTION MENU
     ****************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.s2__depenses, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }



    /*****************************************************************************************
     * DOWNLOAD CONFIGURATION INTERFACE
     ****************************************************************************************/
    @Override
    public void onConfigurationStartDownloading() {
        // The configuration callbacks add no behaviour here and defer to AbstractActivity.
        super.onConfigurationStartDownloading();

    }


    @Override
    public void onConfigurationDownloadSuccess(String configuration) {
        super.onConfigurationDownloadSuccess(configuration);
    }

    @Override
    public void onConfigurationDownloadFail(int codeError) {
        super.onConfigurationDownloadFail(codeError);
    }

    @Override
    public void onConfigurationDownloadFinished() {
        super.onConfigurationDownloadFinished();

    }
    /*****************************************************************************************
     * UPLOADING INTERFACE
     ****************************************************************************************/
    @Override
    public void onBeforeStartUploading(int codeMessage) {
        // Codes other than 2 and 5 still show the alert, but with an empty message.
        String message = "";
        // 2: no internet connection, 5: no depense to send
        if (codeMessage== 2)
            message = getString(R.string.noInternet);
        else if (codeMessage == 5)
            message = getString(R.string.noDepenseToSend);

        Utils.showAlertMessage(
                this,
                message,
                getString(R.string.information));

    }

    @Override
    public void onStartUploading() {


        // Swaps the send icon for the progress bar until onFinishUploading reverses it.
        imageSendDepensesButton.setVisibility(View.INVISIBLE);
        waiter.setVisibility(View.VISIBLE);

        sendDepenses.setText(getString(R.string.depensesActivityUploading));
        // Blocks a second press while an upload runs, until onFinishUploading enables the button
        // again.
        sendDepenses.setEnabled(false);
        // Refills the adapter from Dal while it still notifies on each change, so the list shows
        // the current stored state before any upload callback arrives.
        adapter.clear();
        for (Depense d : Dal.getInstance(this).getAllDepenses())
            adapter.add(d);
        // After this, changes no longer refresh the view by themselves; the upload callbacks call
        // notifyDataSetChanged explicitly.
        adapter.setNotifyOnChange(false);

    }

    @Override
    public void onFinishUploading() {

        // Restores the send label and enables the button. Afterwards, removeDepenseByState(2)
        // targets the state that onDepenseUploadSuccess writes.
        sendDepenses.setText(getString(R.string.depensesActivityEnvoyer));
        sendDepenses.setEnabled(true);

        waiter.setVisibility(View.INVISIBLE);
        imageSendDepensesButton.setVisibility(View.VISIBLE);

        // removing the depenses that were sent
        Dal.getInstance(this).removeDepenseByState(2);

    }

    @Override
    public void onDepenseUploadFail(final Depense depense) {
        // Logs the expense's identifier at error level.
        Log.e("Fail Send Depense",String.valueOf(depense.getIdentifiant()));
        // State 4 puts this expense back into the set that the next send press collects.
        depense.setEtat_Envoi(4);
        Dal.getInstance(this).insertOrUpdateDepense(depense);
        // Replaces the entry at the adapter's position for this expense. A position of -1, which
        // is what ArrayAdapter returns for an item it does not hold, would make set throw.
        depenses.set(adapter.getPosition(depense), depense);
        // The refresh is posted to the UI thread, so it runs there whichever thread UpdateManager
        // calls this from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDepenseUploadSuccess(final Depense depense) {
        Log.e("success Send Depense", String.valueOf(depense.getIdentifiant()));
        // State 2 marks the expense as sent; onFinishUploading later passes this state to
        // removeDepenseByState.
        depense.setEtat_Envoi(2);
        Dal.getInstance(this).insertOrUpdateDepense(depense);
        // Same in-place update and UI-thread refresh as the failure case.
        depenses.set(adapter.getPosition(depense), depense);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from stopUpload is printed and ignored, so destruction still completes.
        try {
            UpdateManager.getInstance().stopUpload(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /*****************************************************************************************
     * AUTHENTICATION INTERFACE
     ****************************************************************************************/
    @Override
    public void onTokenRejected() {
        // Token rejection is handled entirely by AbstractActivity.
        super.onTokenRejected();
    }

}
