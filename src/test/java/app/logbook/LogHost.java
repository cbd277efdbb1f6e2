package app.logbook;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsalix.fuelfinder.R;

import app.core.DatabaseHelper;

/** Test host for LogFragment until MainActivity shows it: installs the database, as the start does. */
public class LogHost extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        new DatabaseHelper(this).prepareDatabase();
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        getSupportFragmentManager().beginTransaction().add(container.getId(), LogFragment.INSTANCE).commitNow();
    }
}
