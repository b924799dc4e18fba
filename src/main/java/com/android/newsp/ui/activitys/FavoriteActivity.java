/*
 * Shows the saved favourites in a FavoriteFragment and offers a clear button. The button asks for
 * confirmation through HandyDialog. On OK it deletes every favourite off the UI thread and then
 * empties the fragment's adapter. The up button simply finishes the activity.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.newsp.R;
import com.android.newsp.data.DbFavorite;
import com.android.newsp.ui.fragments.FavoriteFragment;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;

/**
 * 收藏的新闻列表
 */
public class FavoriteActivity extends NewSpActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Final so the clear task's onPostExecute can reach the same fragment's adapter after the
        // delete.
        final FavoriteFragment favoriteFragment = new FavoriteFragment();
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.content, favoriteFragment)
                                   .commit();
        NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        actionBar.showTitle(getString(R.string.actionbar_my_favorite));
        actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            public void onUpButtonClick() {
                finish();
            }
        });
        Button clearBut = (Button) findViewById(R.id.favorite_clear_but);
        clearBut.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Confirmation comes first: the delete runs only from onOkButtonClick, and the
                // cancel callback does nothing.
                HandyDialog.createDefaultDialog(FavoriteActivity.this, null,
                		getString(R.string.dialog_is_clean_favorites),
                        new HandyDialog.OnDialogButtonClickListener() {

                            @Override
                            public void onOkButtonClick() {
                                // AsyncTask runs onPreExecute on the UI thread to show the
                                // progress dialog, then doInBackground on a worker thread for the
                                // delete, then onPostExecute back on the UI thread. The list is
                                // only touched after the table is empty.
                                new AsyncTask() {

                                    private ProgressDialog progressDialog;

                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        // The table delete is the only step kept off the UI
                                        // thread, since it touches storage.
                                        DbFavorite.deleteAll(FavoriteActivity.this);
                                        return null;
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog = new ProgressDialog(FavoriteActivity.this);
                                        progressDialog.setMessage(getString(R.string.progress_cleaning));
                                        progressDialog.show();
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(Object result) {
                                        progressDialog.cancel();
                                        // Changing to a null cursor empties the list at once,
                                        // without querying the now-empty table again, and closes
                                        // the old cursor.
                                        favoriteFragment.getNewsAdapter().changeCursor(null);
                                    }
                                }.execute();
                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        });
            }
        });
    }
}
