/*
 * Stand-in for the Socialize SDK's com.socialize.CommentUtils (a social and sign-in service no registry
 * serves). Own code written from this app's callers: a dialog that lists an entity's comments and posts
 * new ones to the in-memory service. Opening it counts as a view of the entity; an empty comment is
 * refused with a message.
 */
package com.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.socialize.entity.Entity;

public class CommentUtils {

	static final String EMPTY_COMMENT = "Please write a comment first";

	public static void showCommentView(Activity activity, final Entity entity) {
		final SocializeService service = SocializeService.forContext(activity);
		service.addView(entity);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		final ArrayAdapter<String> comments = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, service.getComments(entity));
		ListView list = new ListView(activity);
		list.setAdapter(comments);
		TextView empty = new TextView(activity);
		empty.setText("No comments yet");
		empty.setPadding(24, 24, 24, 24);
		layout.addView(empty);
		list.setEmptyView(empty);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout row = new LinearLayout(activity);
		final EditText text = new EditText(activity);
		text.setHint("Write a comment");
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button post = new Button(activity);
		post.setText("Post");
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = text.getText().toString().trim();
				if (comment.length() > 0) {
					service.addComment(entity, comment);
					comments.add(comment);
					text.setText("");
				} else {
					Toast.makeText(v.getContext(), EMPTY_COMMENT, Toast.LENGTH_SHORT).show();
				}
			}
		});
		row.addView(post);
		layout.addView(row);

		new AlertDialog.Builder(activity).setTitle(entity.getName()).setView(layout)
				.setNegativeButton("Close", null).show();
	}
}
