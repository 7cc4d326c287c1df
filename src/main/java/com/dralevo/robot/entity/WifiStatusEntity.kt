/*
 * Holds the network status and WiFi name as strings, both empty by default.
 */
package com.dralevo.robot.entity

class WifiStatusEntity(
        var net_status: String = "",
        var wifi_name: String = ""
) {

}
