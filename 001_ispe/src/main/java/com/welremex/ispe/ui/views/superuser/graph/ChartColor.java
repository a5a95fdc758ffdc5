/*
 * Holds fixed RGB column colours as shared constants; the private constructor below keeps the
 * class from being instantiated, so these are only reached statically.
 */
package com.welremex.ispe.ui.views.superuser.graph;

import com.vaadin.flow.component.charts.model.style.SolidColor;

public class ChartColor {
    private ChartColor() {
    }

    public static final SolidColor BLUE = new SolidColor(73, 169, 255);
    public static final SolidColor YELLOW = new SolidColor(249, 221, 81);
    public static final SolidColor GREEN = new SolidColor(152, 223, 88);
    public static final SolidColor RED = new SolidColor(236, 100, 100);
    public static final SolidColor AQUA = new SolidColor(36, 220, 212);
}
