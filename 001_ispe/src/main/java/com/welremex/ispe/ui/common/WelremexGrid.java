/*
 * Shows entities in a single-selection grid, backed by an insertion-ordered map from id to entity
 * that mirrors the rows. init must run first to set up the grid and fill the map. After that, add,
 * deleteSelected and updateSelected change the map and reset the grid's items from its values, so
 * the row order always follows the map.
 */
package com.welremex.ispe.ui.common;

import com.welremex.ispe.db.IdEntity;
import com.welremex.ispe.util.Utils;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class WelremexGrid<E extends IdEntity> extends Grid<E> {

    protected Map<Long, E> itemMap = new LinkedHashMap<>();


    public void init(Iterable<E> items) {
        init(Utils.toList(items));
    }

    public void init(List<E> items) {
        // setup grid
        setWidthFull();
        setSelectionMode(SelectionMode.SINGLE);
        addThemeVariants(GridVariant.LUMO_ROW_STRIPES);
        // keeps the order of the items (e.g. users by login)
        itemMap = items.stream().collect(Collectors.toMap(IdEntity::getId, Function.identity(), (a, b) -> a, LinkedHashMap::new));
        setItems(itemMap.values());
    }

    public void deleteSelected() {
        delete(getSelectedItemId());
    }

    protected Long getSelectedItemId() {
        E selection = getSelected();
        // Returns null when nothing is selected, and delete and updateSelected then leave the grid
        // unchanged.
        return selection == null ? null : selection.getId();
    }

    public E getSelected() {
        return this.asSingleSelect().getValue();
    }

    private void delete(Long itemId) {
        if (itemId != null) {
            itemMap.remove(itemId);
            setItems(itemMap.values());
        }
    }

    public void updateSelected(E item) {
        Long itemId = getSelectedItemId();
        if (itemId != null) {
            // replace does nothing if the selected id is no longer in the map, and the replacing
            // item stays under the old id even if its own id differs.
            itemMap.replace(itemId, item);
            setItems(itemMap.values());
        }
    }

    public void add(E item) {
        // An entity whose id already exists overwrites the old entry and keeps its row position; a
        // new id is appended at the end.
        itemMap.put(item.getId(), item);
        setItems(itemMap.values());
    }

}
