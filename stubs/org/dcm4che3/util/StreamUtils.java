/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins").
 */
package org.dcm4che3.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
