/*
 * Lists the expense natures stored in the JSON configuration and opens the expense form for the
 * one tapped. onCreate locks the screen to portrait and parses the configuration text from shared
 * preferences through JsonParser. It then fills the list once and binds the click listener. The
 * chosen Nature goes to S4_DepenseFormActivity under the key "Nature". The remaining overrides
 * only defer to AbstractActivity.
 */
package fr.pridalix.cleemy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.pridalix.arrayadapters.S3_listeNaturesArrayAdapter;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.JsonParser;
import fr.pridalix.model.Nature;
import fr.pridalix.model.Utils;

import java.util.ArrayList;

public class S3_ListeNaturesActivity extends AbstractActivity {
    /**
     * Package-private and assigned in onCreate before initListNatures and bindListenners use it.
     */
    ListView listNatures;




    /*****************************************************************************************
     * ACTIVITY LIFECYCLE
     ****************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_s3__liste_natures);

        listNatures= (ListView) findViewById(R.id.S3_ListNatures);

        // Both calls need listNatures assigned first. Because the list is built only in onCreate,
        // a configuration saved while this screen exists shows up only once the activity is
        // recreated.
        initListNatures();
        bindListenners();

    }

    /*****************************************************************************************
     * CLASS METHODS
     ****************************************************************************************/
    private void initListNatures(){
        // Fetch natures from json configuration file
        ArrayList<Nature> naturesArrayList =
                JsonParser.getNatures(Utils.getTextFromPreference(Constantes.SHARED_PREF_CONFIG,this));
        // Creating Adapter for Natures
        S3_listeNaturesArrayAdapter adapter=
                new S3_listeNaturesArrayAdapter(this,R.layout.s3_cellnatures,naturesArrayList);

        // Assigning adapter to list view
        listNatures.setAdapter(adapter);

    }

    /**
     * Tapping a row starts the expense form with the selected nature; nothing is returned to this
     * activity.
     */
    private void bindListenners(){
        // Defining OnItemListener for ListView
        listNatures.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent fromS3ToS4 = new Intent(S3_ListeNaturesActivity.this, S4_DepenseFormActivity.class);
                // The row item is cast to Nature, which must be Serializable or Parcelable for
                // this putExtra call to compile.
                Nature nature = (Nature) parent.getItemAtPosition(position);
                fromS3ToS4.putExtra("Nature", nature);
                startActivity(fromS3ToS4);
            }
        });

    }

    /*****************************************************************************************
     * OPTION MENU
     ****************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.s3__liste_natures, menu);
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
     * AUTHENTICATION INTERFACE
     ****************************************************************************************/
    @Override
    public void onTokenRejected() {
        // Token rejection is handled entirely by AbstractActivity.
        super.onTokenRejected();
    }
}
