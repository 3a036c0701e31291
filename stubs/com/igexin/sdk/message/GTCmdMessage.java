// Stand-in for the Getui push SDK's command result (not served). The app reads none of its members.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
