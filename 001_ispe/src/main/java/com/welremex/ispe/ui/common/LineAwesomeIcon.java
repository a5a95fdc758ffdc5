package com.welremex.ispe.ui.common;

import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Span;

/**
 * A Line Awesome icon, e.g. {@code new LineAwesomeIcon("la la-cog")}.
 */
@CssImport("line-awesome/dist/line-awesome/css/line-awesome.min.css")
public class LineAwesomeIcon extends Span {

    public LineAwesomeIcon(String cssClasses) {
        addClassNames(cssClasses.trim().split("\\s+"));
    }
}
