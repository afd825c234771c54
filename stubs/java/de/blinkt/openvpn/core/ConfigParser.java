// Stand-in for the OpenVPN engine's config parser (the engine is not rebuilt here). It reads an
// OpenVPN client config: one directive a line, '#' and ';' comments, inline <tag>...</tag> blocks;
// the profile gets the host, port and protocol of each remote line.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ConfigParser {

    private static final Pattern DIRECTIVE = Pattern.compile("[a-z][a-z0-9-]*");

    private final Map<String, List<List<String>>> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        int number = 0;
        while ((line = lines.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            List<String> words;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while (!("</" + tag + ">").equals(inner = lines.readLine())) {
                    if (inner == null) throw new ConfigParseError("No closing </" + tag + ">");
                    body.append(inner).append('\n');
                }
                words = Arrays.asList(tag, body.toString());
            } else {
                // Words are split on whitespace only, so a quoted argument that contains spaces
                // becomes several words, whereas the engine's parser keeps a quoted argument
                // whole.
                words = Arrays.asList(line.split("\\s+"));
                if (!DIRECTIVE.matcher(words.get(0)).matches()) {
                    throw new ConfigParseError("Line " + number + " is no OpenVPN directive: " + line);
                }
            }
            options.computeIfAbsent(words.get(0), k -> new ArrayList<>()).add(words);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null) throw new ConfigParseError("No remote in the config");
        String proto = "udp";
        List<List<String>> protos = options.get("proto");
        if (protos != null && protos.get(0).size() > 1) proto = protos.get(0).get(1);
        VpnProfile profile = new VpnProfile();
        for (List<String> remote : remotes) {
            if (remote.size() < 2) throw new ConfigParseError("remote without a host");
            String port = remote.size() > 2 ? remote.get(2) : "1194";
            String remoteProto = remote.size() > 3 ? remote.get(3) : proto;
            profile.mConnections.add(new VpnProfile.Connection(remote.get(1), port, remoteProto.startsWith("udp")));
        }
        return profile;
    }
}
