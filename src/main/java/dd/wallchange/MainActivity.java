package dd.wallchange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The start: shows the settings screen above the album screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
