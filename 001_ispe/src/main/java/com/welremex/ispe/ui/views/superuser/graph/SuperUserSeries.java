/*
 * Represents one request state as a chart series. The constructor fixes the series name and
 * palette colour from the state. addItem takes that state's count from one bucket of stats and
 * appends it at the given x position, and SuperUserChart calls it once per bucket and per series.
 */
package com.welremex.ispe.ui.views.superuser.graph;

import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.service.SuperUserService;
import com.vaadin.flow.component.charts.model.DataLabels;
import com.vaadin.flow.component.charts.model.DataSeries;
import com.vaadin.flow.component.charts.model.DataSeriesItem;
import com.vaadin.flow.component.charts.model.PlotOptionsColumn;

public class SuperUserSeries extends DataSeries {
    private final SuperUserRequestState status;

    public SuperUserSeries(SuperUserRequestState status) {
        this.status = status;

        setName(getSeriesName());

        PlotOptionsColumn options = new PlotOptionsColumn();
        // The colour is chosen as a position in the chart theme's palette, not from the ChartColor
        // constants.
        options.setColorIndex(getColorIndex());
        setPlotOptions(options);
    }

    public SuperUserRequestState getStatus() {
        return status;
    }

    private int getColorIndex() {
        switch (status) {
            case NEW:
                return 4;
            case USED:
                return 6;
            case NEEDS_CLARIFICATION:
                return 9;
            case USAGE_REJECTED:
                return 5;
            case USAGE_APPROVED:
                return 7;
        }
        // An unmapped state throws here, inside the constructor, so building the series list in
        // SuperUserChart.init fails.
        throw new UnsupportedOperationException("Status color not set");
    }

    private String getSeriesName() {
        switch (status) {
            case NEW:
                return "In Use";
            case USED:
                return "Pending for approval";
            case NEEDS_CLARIFICATION:
                return "Pending for clarification";
            case USAGE_REJECTED:
                return "Rejected";
            case USAGE_APPROVED:
                return "Approved";
        }
        throw new UnsupportedOperationException("Series name not set");
    }

    /**
     * x is the bucket index, which is also the category index on the chart's x-axis.
     */
    public void addItem(int x, SuperUserService.ProcessCounts counts) {
        int y = counts.get(status);

        DataSeriesItem item = new DataSeriesItem(x, y);
        // Zero counts still add a point so every series keeps one item per column, but they get no
        // label.
        if (y > 0) {
            item.setDataLabels(new DataLabels(true));
        }

        add(item);
    }
}
