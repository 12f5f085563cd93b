/*
 * Shows the comments of an unsaved inspection and lets the user add one. Each comment is first
 * passed to the shared InspectionActionHandler, then appended to the form's own list and shown on
 * the page.
 */
package com.selvimex.pdi.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvimex.common.InspectionActionHandler;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.inspection.InspectionForm;

import java.util.ArrayList;

/**
 * Comments of an inspection not yet saved: the form's comments, and a new one that is added to
 * the form and sent with the next save (a failed save takes it off again).
 */
public class InspNewCommentsFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(final InspectionForm form) {
        if (form.getComments() != null) {
            for (EntityComment comment : form.getComments())
                addText(comment.getComments());
        }
        // No setter is given here; the text is read straight from the box when Add is tapped.
        final EditText newComment = addField("comments", "Comment", null, null);
        newComment.setEnabled(true);
        // The input box is registered with the shared action handler.
        InspectionActionHandler.getInstance().setResetEditText(newComment);
        Button add = new Button(getActivity());
        add.setText("Add");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, and blank input adds nothing.
                String text = newComment.getText().toString().trim();
                if (text.isEmpty())
                    return;
                InspectionActionHandler.getInstance().saveCommentTemporarly1(text);
                // The list is created on first use, so a form with no comments can take one.
                if (form.getComments() == null)
                    form.setComments(new ArrayList<EntityComment>());
                // The handler builds the comment from the text, and that object is the one
                // appended to the form.
                form.getComments().add(InspectionActionHandler.getInstance().getTemporaryComment());
                TextView shown = new TextView(getActivity());
                shown.setText(text);
                // The index is the comment count less one: with one text per earlier comment at
                // the top of the page, the new text goes after the last one. For example, with two
                // earlier comments the size becomes 3 and the text is inserted at index 2.
                page.addView(shown, form.getComments().size() - 1);
                newComment.setText("");
            }
        });
        page.addView(add);
    }
}
