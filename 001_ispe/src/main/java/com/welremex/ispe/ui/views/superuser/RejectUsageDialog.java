/*
 * Modal dialog that records a rejection of a superuser request. It collects a reference and a
 * reason in a fixed-width form. Reject writes both onto the request it was given, passes the
 * request to the service, shows a success notice, navigates to the superuser list and closes.
 * Cancel only closes and leaves the request unchanged.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;

public class RejectUsageDialog extends Dialog {
	
	private final SuperUserService superUserService;
	private final SuperUserRequest request;
	
	private final FormLayout form = new FormLayout();
	private final TextField ticket = new TextField("Rejection ticket reference");
	private final TextArea reason = new TextArea("Rejection reason");
	
	/**
	 * Both arguments are kept for the reject handler, which sets values on this same request
	 * object.
	 */
	public RejectUsageDialog(SuperUserService superUserService, SuperUserRequest request) {
		this.superUserService = superUserService;
		this.request = request;
		setModal(true);
		setResizable(false);
		
		form.setWidth("500px");
		add(form);
		
		H1 title = new H1("Reject superuser usage");
		title.setWidthFull();
		form.add(title);

		ticket.setWidthFull();
		form.add(ticket);

		reason.setWidthFull();
		form.add(reason);

		initButtons();
	}
	
	/**
	 * The buttons are added to the form after the title and fields, so they render below them.
	 */
	private void initButtons() {
		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.setSpacing(true);
		
		Button reject = new Button("Reject");
		reject.addClickListener(e -> onRejectClick());
		buttonsLayout.add(reject);
		
		Button back = new Button("Cancel");
		back.addClickListener(e -> close());
		buttonsLayout.add(back);
		
		form.add(buttonsLayout);
	}
	
	private void onRejectClick() {
		// The field values are set on the request before the service call, so reject receives them
		// as entered, including empty text.
		request.setRejectTicketReference(ticket.getValue());
		request.setRejectReason(reason.getValue());
		superUserService.reject(request);
		NotificationUtils.showSuccess("Usage rejected.");
		getUI().ifPresent(ui -> ui.navigate("super-user-list"));
		close();
	}

}
