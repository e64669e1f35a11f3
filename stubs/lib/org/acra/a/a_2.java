// Stand-in for ACRA's org.acra.annotation.ReportsCrashes, under the name the code uses: j = formKey, k = formUri,
// O = httpMethod, P = reportType. ACRA is never initialised, so nothing reads it.
package org.acra.a;

import org.acra.sender.HttpSender;

public @interface a_2 {
    String j();

    String k();

    HttpSender.Method O();

    HttpSender.Type P();
}
