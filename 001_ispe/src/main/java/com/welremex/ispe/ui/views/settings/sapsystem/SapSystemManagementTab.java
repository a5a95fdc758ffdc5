/*
 * Builds the SAP system settings tab: a toolbar with Add, Update, Delete and Test buttons above
 * the system grid. Update, Delete and Test act on the grid's current selection and are enabled
 * only while a row is selected. Add and Update leave this tab by navigating to the form views.
 * Update first stores the selected entity on the UI so the edit view can read it.
 */
package com.welremex.ispe.ui.views.settings.sapsystem;

import com.welremex.ispe.service.SapService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SapSystemManagementTab extends VerticalLayout {

	@Autowired
	private SapSystemGrid sapSystemGrid;
	
	@Autowired
	private SapService sapService;

	/**
	 * Sizing is done in the constructor, while the buttons and grid are built in init, after
	 * injection.
	 */
	public SapSystemManagementTab(){
		setSizeFull();
	}

	@PostConstruct
	private void init(){

		//Menu Buttons Create
		Button addMenuBtn = new Button("Add", new Icon(VaadinIcon.PLUS));
		addMenuBtn.addClickListener(click -> getUI().ifPresent(ui -> {
			ui.navigate(AddSapSystemView.VIEW_URL_FRAGMENT);
		}));

		Button updateMenuBtn = new Button("Update", new Icon(VaadinIcon.PENCIL));
		updateMenuBtn.addClickListener(click -> getUI().ifPresent(ui -> {
			// The entity is stored before navigating, because EditSapSystemView reads it on attach
			// and returns to settings if it is missing.
			ComponentUtil.setData(ui, EditSapSystemView.SAP_SYSTEM_PARAM_KEY, sapSystemGrid.getSelected());
			ui.navigate(EditSapSystemView.VIEW_URL_FRAGMENT);
		}));
		// Starts disabled because no row is selected yet. The selection listener below turns it
		// on.
		updateMenuBtn.setEnabled(false);

		Button deleteMenuBtn = new Button("Delete", new Icon(VaadinIcon.TRASH));
		deleteMenuBtn.addClickListener(click -> {
			// If the service reports true, the row is removed from the grid. If it reports false,
			// the system was only deactivated, so the row is reloaded to show its new state.
			if(sapService.deleteOrDeactivate(sapSystemGrid.getSelected())) {
				sapSystemGrid.deleteSelected();
				NotificationUtils.showSuccess("SAP System was deleted");
			} else {
				sapSystemGrid.updateSelected();
				NotificationUtils.showError("There are Super User Request depending on this system, It's not possible to delete it. It was just deactivated");
			}
		});
		deleteMenuBtn.setEnabled(false);

		Button testMenuBtn = new Button("Test", new Icon(VaadinIcon.REFRESH));
		testMenuBtn.addClickListener(click -> {

			// The outcome of the service's connection test decides which notification is shown.
			if(sapService.testConnection(sapSystemGrid.getSelected())) {
				NotificationUtils.showSuccess("Connection: OK");
			} else {
				NotificationUtils.showError("Not able to connect");
			}
		});

		testMenuBtn.setEnabled(false);
		
		//Organize menu buttons
		add(new HorizontalLayout(addMenuBtn, updateMenuBtn, deleteMenuBtn, testMenuBtn));

		// listening on grid selections to activate/deactivate the update,
		// delete, and test buttons.
		sapSystemGrid.addSelectionListener(selectionEvent -> {

			// The three selection-dependent buttons share one flag, so they are always enabled or
			// disabled together.
			boolean enabled = sapSystemGrid.getSelected() != null;

			updateMenuBtn.setEnabled(enabled);
			deleteMenuBtn.setEnabled(enabled);
			testMenuBtn.setEnabled(enabled);
		}); 
		
		//Allocate grid below menu buttons
		add(sapSystemGrid);
	}
}
