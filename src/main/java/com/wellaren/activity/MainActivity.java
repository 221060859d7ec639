/*
 * Opens the app's single screen by adding a WebFragment to the content area and passing it the id
 * of the module to show.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.web.WebFragment;

public class MainActivity extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A recreated activity gets its fragment back from the saved state, with the WebView history.
      if (savedInstanceState == null) {
         long firstModuleId = ((ApplicationContext) getApplication()).dataManager.getFirstModule().getId();
         Bundle arguments = new Bundle();
         // An intent's ModuleId extra wins; otherwise the first module in the data file is used.
         // With no extra and modules 1 and 2, the fragment gets 1.
         arguments.putLong("ModuleId", getIntent().getLongExtra("ModuleId", firstModuleId));
         WebFragment fragment = new WebFragment();
         fragment.setArguments(arguments);
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      }
   }
}
