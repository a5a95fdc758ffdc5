/*
 * Shows a stacked column chart of super user request counts, with one stack segment per request
 * state and one column per time bucket. init sets up the chart, builds one SuperUserSeries per
 * state, loads data once and then reloads whenever either combo box changes. reloadGraphData
 * replaces newStats and the x-axis categories together, so column index i, categories[i] and
 * newStats.get(i) always describe the same bucket. A column click uses that index to build filter
 * parameters and opens the super user list.
 */
package com.welremex.ispe.ui.views.superuser.graph;

import com.welremex.ispe.model.superuser.SuperUserFilterParameters;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.model.superuser.TimePeriod;
import com.welremex.ispe.service.SuperUserService;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.charts.Chart;
import com.vaadin.flow.component.charts.events.PointClickEvent;
import com.vaadin.flow.component.charts.model.ChartType;
import com.vaadin.flow.component.charts.model.Configuration;
import com.vaadin.flow.component.charts.model.DataSeries;
import com.vaadin.flow.component.charts.model.PlotOptionsColumn;
import com.vaadin.flow.component.charts.model.StackLabels;
import com.vaadin.flow.component.charts.model.Stacking;
import com.vaadin.flow.component.charts.model.Tooltip;
import com.vaadin.flow.component.charts.model.YAxis;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, so every view holding this chart has its
 * own series, combo boxes and loaded stats.
 */
@Scope(value = "prototype")
@Component
public class SuperUserChart extends VerticalLayout {
    @Autowired
    SuperUserService superUserService;
    private final Chart chart = new Chart();
    private List<SuperUserSeries> series;
    private final TimePeriodComboBox timePeriodComboBox = new TimePeriodComboBox();
    private final TimeSpanComboBox timeSpanComboBox = new TimeSpanComboBox();

    /**
     * Last loaded buckets, in x-axis order; navigateToFilter indexes it with the clicked column,
     * so it must only be replaced together with the categories.
     */
    private List<SuperUserService.ProcessCounts> newStats;

    @PostConstruct
    public void init() {
        setWidthFull();
        setAlignItems(Alignment.CENTER);
        setJustifyContentMode(JustifyContentMode.CENTER);

        var title = new H1("Super User Usages");
        title.addClassName("welremex-title");
        add(title);
        add(chart);

        // Chart data
        Configuration conf = chart.getConfiguration();
        conf.getChart().setType(ChartType.COLUMN);

        YAxis yAxis = new YAxis();
        yAxis.setMin(0);
        yAxis.setTitle("");

        StackLabels sLabels = new StackLabels(true);
        // Stack labels print each column's total above the stack.
        yAxis.setStackLabels(sLabels);

        conf.addyAxis(yAxis);

        PlotOptionsColumn plotOptions = new PlotOptionsColumn();
        // NORMAL stacking piles the state series on top of each other, so the column height equals
        // the sum of all states for that bucket.
        plotOptions.setStacking(Stacking.NORMAL);
        conf.setPlotOptions(plotOptions);

        Tooltip tooltip = new Tooltip();
        // The client-side formatter shows the category, the hovered series name and value, and the
        // stack total for the whole column.
        tooltip.setFormatter(
                "function() { return '<b>'+ this.x +'</b><br/>'+"
                        + "this.series.name +': '+ this.y +'<br/>'+"
                        + "'Total: '+ this.point.stackTotal;}");
        conf.setTooltip(tooltip);

        // Draw series for each super user status
        series = SuperUserRequestState.stream()
                .map(SuperUserSeries::new)
                .collect(Collectors.toList());
        // The series objects are added to the configuration once; every reload clears and refills
        // these same instances instead of adding new ones.
        series.forEach(conf::addSeries);
        // The first load happens before the listeners are registered, using the combo defaults DAY
        // and 6.
        reloadGraphData();

        timePeriodComboBox.addValueChangeListener(e -> reloadGraphData());
        timeSpanComboBox.addValueChangeListener(e -> reloadGraphData());

        var comboBoxLayout = new HorizontalLayout();
        comboBoxLayout.add(timePeriodComboBox, timeSpanComboBox);
        add(comboBoxLayout);

        chart.addPointClickListener(e -> navigateToFilter(e));
    }

    private void navigateToFilter(PointClickEvent event) {
        // The clicked item index is the x position, which matches the position in newStats.
        var stats = newStats.get(event.getItemIndex());
        var s = (SuperUserSeries) event.getSeries();

        // The bucket's from date is treated as exclusive: a bucket running from day 10 to day 16
        // filters days 11 to 16.
        var from = stats.from.toLocalDate().plusDays(1);
        var to = stats.to.toLocalDate();
        var parameters = new SuperUserFilterParameters(from, to, s.getStatus());

        getUI().ifPresent(ui -> {
            // The filter travels on the UI instance rather than in the route; both keys are set
            // before navigate is called.
            ComponentUtil.setData(ui, "su-filter", parameters);
            ComponentUtil.setData(ui, "su-show-filter", true);
            ui.navigate("super-user-list");
        });
    }

    private void reloadGraphData() {
        // Clearing first keeps repeated reloads from appending a second set of points.
        series.forEach(DataSeries::clear);

        TimePeriod timePeriod = timePeriodComboBox.getValue();
        int timeSpan = timeSpanComboBox.getValue();
        newStats = superUserService.getStatsGroupedBy(timePeriod, timeSpan);
        String[] categories = new String[newStats.size()];

        for (var i = 0; i < newStats.size(); i++) {
            var counts = newStats.get(i);
            categories[i] = getCurrentCategory(counts, timePeriod);

            // A final copy of i is needed because the loop variable cannot be captured by the
            // lambda.
            var index = i;
            series.forEach(s -> s.addItem(index, counts));
        }

        // Categories are set only after every series is refilled, so each label lines up with the
        // points at the same index.
        chart.getConfiguration().getxAxis().setCategories(categories);
        chart.drawChart();
    }

    private String getCurrentCategory(SuperUserService.ProcessCounts counts, TimePeriod period) {
        switch (period) {
            case DAY:
                // A DAY bucket is labelled by its end with day and month only, and the year is
                // omitted.
                return counts.to.format(DateTimeFormatter.ofPattern("dd.MM."));
            case WEEK:
                LocalDate endOfWeek = counts.to.toLocalDate();
                // A week is shown as the six days before its end through the end, seven days
                // inclusive: an end on day 14 gives a label starting on day 8.
                LocalDate startOfWeek = endOfWeek.minusDays(6);

                String endDate = endOfWeek.format(DateTimeFormatter.ofPattern("dd.MM."));
                String startDate = startOfWeek.format(DateTimeFormatter.ofPattern("dd.MM."));
                return startDate + " - " + endDate;
            case MONTH:
                // A MONTH label puts the year first, then the full English month name, whatever
                // the user's locale.
                String month = counts.to.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
                int year = counts.to.getYear();
                return year + " " + month;
        }

        // Any period without a case above fails here while the chart is being loaded.
        throw new UnsupportedOperationException();
    }
}
