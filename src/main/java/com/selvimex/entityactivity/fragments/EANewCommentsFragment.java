/*
 * Takes one comment and stores it on the activity twice: as a single-entry comment list and as the
 * description. When an existing activity is shown, one "Comment" row is added per stored comment.
 * A blank entry is refused before anything is written to the activity.
 */
package com.selvimex.entityactivity.fragments;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a comment to the entity; opened on an existing comment activity it shows its comments.
 */
public class EANewCommentsFragment extends EAActivityFormFragment {

    private EditText edtComment;

    @Override
    protected String getActivityType() {
        return "Comments";
    }

    @Override
    protected void buildForm(LinearLayout form) {
        edtComment = addField(form, "Comment");
    }

    @Override
    protected String fillActivity(EntityActivity entityActivity) {
        String text = edtComment.getText().toString().trim();
        // The check runs after trimming, so input made only of spaces is refused.
        if (text.isEmpty())
            return "Please enter a comment";
        // The comment list is replaced, not appended to. Any comments already on this activity
        // object are dropped, and exactly one remains.
        List<EntityComment> comments = new ArrayList<>();
        EntityComment comment = new EntityComment();
        comment.setComments(text);
        comments.add(comment);
        entityActivity.setComments(comments);
        // The same text is kept as the description as well.
        entityActivity.setDescription(text);
        return null;
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
        // A null list shows nothing, and an empty list adds no rows either.
        if (entityActivity.getComments() != null) {
            for (EntityComment comment : entityActivity.getComments()) {
                addText("Comment", comment.getComments());
            }
        }
    }
}
