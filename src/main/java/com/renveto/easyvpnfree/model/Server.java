/*
 * Immutable holder for the fields of one server row. Most values stay as the stored strings, so
 * score, ping, speed and the counts are text and compare as text; quality and type are ints, and
 * lat and lon are doubles. The one constructor takes all 21 values by position, and each getter
 * returns its field unchanged. getConfigData returns the Base64 text still encoded, so a caller
 * has to decode it before using it as an OpenVPN config.
 */
package com.renveto.easyvpnfree.model;

/**
 * One VPN server, as stored in the server table; configData is the Base64 of its OpenVPN config.
 */
public class Server {

    private final String hostName;
    private final String ip;
    /**
     * Kept as text: DBHelperTest compares values such as "99999999" and "31221" as strings, and
     * nothing here parses them.
     */
    private final String score;
    private final String ping;
    private final String speed;
    private final String countryLong;
    private final String countryShort;
    private final String numVpnSessions;
    private final String uptime;
    private final String totalUsers;
    private final String totalTraffic;
    private final String logType;
    private final String operator;
    private final String message;
    private final String configData;
    private final int quality;
    private final String city;
    private final int type;
    private final String regionName;
    /**
     * Plain doubles, so a row cannot leave its coordinates as null.
     */
    private final double lat;
    private final double lon;

    /**
     * Position matters: most neighbouring parameters are Strings, so a call that swaps two of
     * them, for example ping and speed, still compiles and stores each value in the other's field.
     */
    public Server(String hostName,
                  String ip,
                  String score,
                  String ping,
                  String speed,
                  String countryLong,
                  String countryShort,
                  String numVpnSessions,
                  String uptime,
                  String totalUsers,
                  String totalTraffic,
                  String logType,
                  String operator,
                  String message,
                  String configData,
                  int quality,
                  String city,
                  int type,
                  String regionName,
                  double lat,
                  double lon) {
        this.hostName = hostName;
        this.ip = ip;
        this.score = score;
        this.ping = ping;
        this.speed = speed;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.numVpnSessions = numVpnSessions;
        this.uptime = uptime;
        this.totalUsers = totalUsers;
        this.totalTraffic = totalTraffic;
        this.logType = logType;
        this.operator = operator;
        this.message = message;
        // Stored exactly as given; nothing here checks that it is valid Base64.
        this.configData = configData;
        this.quality = quality;
        this.city = city;
        this.type = type;
        this.regionName = regionName;
        this.lat = lat;
        this.lon = lon;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public String getScore() {
        return score;
    }

    public String getPing() {
        return ping;
    }

    public String getSpeed() {
        return speed;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getNumVpnSessions() {
        return numVpnSessions;
    }

    public String getUptime() {
        return uptime;
    }

    public String getTotalUsers() {
        return totalUsers;
    }

    public String getTotalTraffic() {
        return totalTraffic;
    }

    public String getLogType() {
        return logType;
    }

    public String getOperator() {
        return operator;
    }

    public String getMessage() {
        return message;
    }

    public String getConfigData() {
        return configData;
    }

    public String getCity() {
        return city;
    }
}
