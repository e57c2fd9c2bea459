/*
 * Declares the build metadata each subclass must supply and gathers it into a name-to-value map. A
 * nested viewer creates a subclass by reflection and renders that map as "name: value" lines. It
 * prints those lines to standard output, or shows them in a read-only, scrollable dialog titled
 * with project and version. The map's insertion order sets the line order of the text.
 */
package com.lanbelor.releaseinfo;

import java.awt.GraphicsEnvironment;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Build metadata of a shipped part; every part's AppReleaseInfo extends it.
 */
public abstract class ReleaseInfo {

    public abstract Date getBuildDate();

    public abstract String getProject();

    public abstract String getBuildTimeStamp();

    public abstract String getCopyright();

    public abstract String getMail();

    public abstract String getVersion();

    public abstract String getCompany();

    public abstract String getBuildHost();

    public abstract String getBuildNumber();

    public abstract String getHome();

    /**
     * Default for subclasses without revision data; it shows as the buildRevision value.
     */
    public String getBuildRevision() {
        return "norevision";
    }

    /**
     * All values by name, in display order.
     */
    public Map<String, Object> values() {
        // LinkedHashMap keeps insertion order, so text() lists project first and home last.
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("project", getProject());
        v.put("version", getVersion());
        v.put("buildNumber", getBuildNumber());
        v.put("buildRevision", getBuildRevision());
        v.put("buildDate", getBuildDate());
        v.put("buildTimeStamp", getBuildTimeStamp());
        v.put("buildHost", getBuildHost());
        v.put("company", getCompany());
        v.put("copyright", getCopyright());
        v.put("mail", getMail());
        v.put("home", getHome());
        return v;
    }

    /**
     * Shows the release information of a part, as text or in a small dialog.
     */
    public static class JReleaseInfoViewer {

        private final ReleaseInfo info;

        public JReleaseInfoViewer(Class<? extends ReleaseInfo> infoClass) throws ReflectiveOperationException {
            // The subclass needs a no-argument constructor reachable by reflection; otherwise a
            // ReflectiveOperationException reaches the caller.
            this.info = infoClass.getDeclaredConstructor().newInstance();
        }

        public String text() {
            StringBuilder sb = new StringBuilder();
            // Null values print as "null", and the build date prints through Date's toString.
            info.values().forEach((k, v) -> sb.append(k).append(": ").append(v).append(System.lineSeparator()));
            return sb.toString();
        }

        public void showText() {
            System.out.print(text());
        }

        public void showInfo() {
            // Without a display no dialog can be built, so the same text goes to standard output
            // instead.
            if (GraphicsEnvironment.isHeadless()) {
                showText();
                return;
            }
            JTextArea area = new JTextArea(text());
            area.setEditable(false);
            JOptionPane.showMessageDialog(null, new JScrollPane(area), info.getProject() + " " + info.getVersion(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
