/*
 * Lists QuestionSubject items with ArrayAdapter's default binding in the same row_region layout
 * used for regions, so each row shows the item's toString() text.
 */
package ru.dorvania.irealtor.tablet.map.dialog.askquestion;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.QuestionSubject;

public class SubjectAdapter extends ArrayAdapter<QuestionSubject>{
    
    public SubjectAdapter(Context context, List<QuestionSubject> objects) {
        super(context, R.layout.row_region, objects);
    }
    
}
