// Stand-in for a place-search service (not named by the code and not to be had here): a plain screen
// where the user types a place and confirms it. The result holds the full text and the place name,
// its first comma-separated part.
package placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {
    public static final String EXTRA_ADDRESS = "placepicker.address";
    public static final String EXTRA_NAME = "placepicker.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText place = new EditText(this);
        place.setHint("City, region, country");
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> {
            String address = place.getText().toString().trim();
            if (address.isEmpty()) {
                place.setError("Type a place");
                return;
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ADDRESS, address)
                    .putExtra(EXTRA_NAME, address.split(",")[0].trim()));
            finish();
        });
        layout.addView(place);
        layout.addView(confirm);
        setContentView(layout);
    }
}
