/*
 * Lists notifications through AdapterGetNotification, built with the application context. When the
 * adapter has no items, the ListView shows the empty-text view instead. The options menu is
 * inflated from a menu resource.
 */
package com.kn.medisens;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.kn.medisens.adapter.AdapterGetNotification;

public class GetNotificationActivity extends ActionBarActivity {
     ListView listView_GetNotificationActivity;
    AdapterGetNotification adapterGetNotification;
     TextView textView_GetNotificationActivity_empty;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getnotificationactivity);
        // Must run before the adapter and empty view are set, since it assigns both fields used
        // there.
        getUIView();
        adapterGetNotification=new AdapterGetNotification(getApplicationContext());
        listView_GetNotificationActivity.setAdapter(adapterGetNotification);
        listView_GetNotificationActivity.setEmptyView(textView_GetNotificationActivity_empty);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.getnotificationactivity, menu);
        return true;
    }
    private  void getUIView(){
         textView_GetNotificationActivity_empty=(TextView)findViewById(R.id.txt_getnotification_empty);
         listView_GetNotificationActivity=(ListView)findViewById(R.id.list_getnotificationactivity);
    }
}
