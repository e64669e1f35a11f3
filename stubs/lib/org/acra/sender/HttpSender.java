// Stand-in for ACRA's org.acra.sender.HttpSender (its Method and Type enums).
package org.acra.sender;

public class HttpSender {
    public enum Method { PUT }

    public enum Type { JSON }
}
