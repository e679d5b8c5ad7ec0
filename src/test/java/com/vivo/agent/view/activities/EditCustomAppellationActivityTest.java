package com.vivo.agent.view.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom appellation: the page opens on the name it is given, and a typed name keeps
 * only letters, digits and CJK characters, with the count of what is left.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCustomAppellationActivityTest {

    @Test
    public void typedNameIsFilteredAndCounted() {
        Intent intent = new Intent().putExtra("nick_name", "Boss");
        EditCustomAppellationActivity activity = Robolectric.buildActivity(EditCustomAppellationActivity.class, intent)
                .setup().get();
        EditText name = activity.findViewById(R.id.edit_name_text);
        TextView count = activity.findViewById(R.id.count);
        assertEquals("Boss", name.getText().toString());
        assertEquals("4/10", count.getText().toString());

        name.setText("Bo-ss 12!");

        assertEquals("Boss12", name.getText().toString());
        assertEquals("6/10", count.getText().toString());
    }
}
