/*
 * Abstract modal dialog that collects a comment about a given super-user request and leaves the
 * follow-up to subclasses through onCommentAdded; the service and request are kept in protected
 * fields, and the text area is protected so the hook can read it.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextArea;

public abstract class AddCommentDialog extends Dialog {

	protected SuperUserService superUserService;
	protected SuperUserRequest request;

	private final VerticalLayout form = new VerticalLayout();
	protected final TextArea comment = new TextArea();
	
	public AddCommentDialog(SuperUserService superUserService, SuperUserRequest request) {
		this.superUserService = superUserService;
		this.request = request;
		setModal(true);
		setResizable(false);
		
		form.setMargin(true);
		form.setWidth("500px");
		form.setSpacing(true);
		add(form);
		
		H1 title = new H1("Add comment");
		title.setWidth("100%");
		form.add(title);

		comment.setWidth("100%");
		form.add(comment);

		// The buttons are added after the title and text area because the form lays children out
		// in insertion order.
		initButtons();
	}
	
	private void initButtons() {
		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.setSpacing(true);
		
		Button addButton = new Button("Add comment");
		addButton.addClickListener(e -> onAddClick());
		buttonsLayout.add(addButton);
		
		Button back = new Button("Cancel");
		back.addClickListener(e -> close());
		buttonsLayout.add(back);
		
		form.add(buttonsLayout);
	}
	
	/**
	 * This shows the success notification, runs the subclass hook and only then closes the dialog,
	 * so the comment text is still readable inside onCommentAdded.
	 */
	private void onAddClick() {
		NotificationUtils.showSuccess("Comment added.");
		onCommentAdded();
		close();
	}

	protected abstract void onCommentAdded();
}
