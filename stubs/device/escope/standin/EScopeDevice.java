// Stand-in for the eScope camera on the network: announces itself over mDNS, answers the app's XML
// requests on TCP 6000 and serves its pictures and videos over HTTP on port 80 (see MediaServer).
package escope.standin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class EScopeDevice {
    private static final String TYPE = "_workstation._tcp.local.";
    private static final Pattern ROOT = Pattern.compile("^<\\s*([\\w-]+)");
    private static final Pattern CONFIG_GET = Pattern.compile("<config[^>]*>\\s*<(\\w+)\\s*/?>");
    private static final Pattern CONFIG_SET = Pattern.compile("<(\\w+)>\\s*(-?\\d+)\\s*</\\1>");
    private static final Pattern TEXT = Pattern.compile(">\\s*([^<]*?)\\s*<");
    private static final Pattern IMG_NAME = Pattern.compile("<imgName>([^<]*)</imgName>");

    private final String address;
    private final String aspect;
    private final MediaServer media;
    private final Map<String, Integer> config = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Boolean> networks = new LinkedHashMap<String, Boolean>();
    private final List<String> controls = new CopyOnWriteArrayList<String>();
    private final List<String> wifiRequests = new CopyOnWriteArrayList<String>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final Map<String, String> nextReplies = new ConcurrentHashMap<String, String>();
    private volatile boolean running;
    private long keepAliveMillis = 10000;
    private ServerSocket server;
    private JmDNS jmdns;
    private String name;
    private ServiceInfo service;

    public EScopeDevice(String address, File mediaDir, String aspect) {
        this.address = address;
        this.aspect = aspect;
        this.media = new MediaServer(address, mediaDir);
        String[] keys = {"brightness", "contrast", "sharp", "iso", "awb", "ex"};
        int[] values = {50, 0, 0, 100, 1, 1};
        for (int i = 0; i < keys.length; i++) {
            config.put(keys[i], values[i]);
        }
        addNetwork("PhongThiNghiem", false);
        addNetwork("QuanCafe", true);
    }

    public void start() throws IOException {
        running = true;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, 6000));
        media.start();
        daemon(new Runnable() {
            public void run() {
                acceptClients();
            }
        }, "escope-tcp");
        if (keepAliveMillis > 0) {
            daemon(new Runnable() {
                public void run() {
                    sendKeepAlives();
                }
            }, "escope-keepalive");
        }
        jmdns = JmDNS.create(InetAddress.getByName(address), "NHV-CAM-E");
        String id = Integer.toHexString(0x1000 + (int) (System.nanoTime() & 0xfff)).toUpperCase();
        name = "NHV-CAM-E [" + id + "]";
        setDiscoverable(true);
    }

    /** How often start() makes the device send its keepalive; 0: never. */
    public void setKeepAliveMillis(long millis) {
        keepAliveMillis = millis;
    }

    /** Withdraws the mDNS announcement (false) or announces again (true); TCP and HTTP stay up. */
    public synchronized void setDiscoverable(boolean on) throws IOException {
        if (on && service == null) {
            // an empty TXT, as a workstation record has: with text, JmDNS reports the service resolved three times
            service = ServiceInfo.create(TYPE, name, 6000, "");
            jmdns.registerService(service);
        } else if (!on && service != null) {
            jmdns.unregisterService(service);
            service = null;
        }
    }

    public void stop() {
        running = false;
        closeQuietly(server);
        media.stop();
        dropConnections();
        final JmDNS dns = jmdns;
        jmdns = null;
        if (dns != null) {
            // closing JmDNS sends goodbyes and takes seconds; let it finish on its own
            new Thread(new Runnable() {
                public void run() {
                    closeQuietly(dns);
                }
            }, "escope-mdns-close").start();
        }
    }

    public void dropConnections() {
        for (Socket s : clients) {
            closeQuietly(s);
        }
        clients.clear();
    }

    /** The next request with this root tag gets this reply instead of the usual one. */
    public void replyOnce(String tag, String reply) {
        nextReplies.put(tag, reply);
    }

    public Integer getConfig(String key) {
        return config.get(key);
    }

    public List<String> getControls() {
        return new ArrayList<String>(controls);
    }

    public List<String> getWifiRequests() {
        return new ArrayList<String>(wifiRequests);
    }

    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public synchronized void addNetwork(String ssid, boolean open) {
        networks.put(ssid, open);
    }

    /** The next HTTP file list gets this JSON body instead of the usual one. */
    public void listOnce(String json) {
        media.nextList = json;
    }

    public void addPicture(String baseName) throws IOException {
        media.addPicture(baseName);
    }

    public void addVideo(String baseName) throws IOException {
        media.addVideo(baseName);
    }

    private void acceptClients() {
        while (running) {
            try {
                final Socket s = server.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                daemon(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "escope-tcp-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[4096];
        try {
            Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.append(chunk, 0, n);
                for (String request : takeElements(buf)) {
                    requests.add(request);
                    String reply = answer(request);
                    if (reply != null) {
                        write(s, reply);
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            clients.remove(s);
            closeQuietly(s);
        }
    }

    /** Removes and returns the complete top-level XML elements at the start of buf. */
    static List<String> takeElements(StringBuilder buf) {
        List<String> out = new ArrayList<String>();
        int depth = 0, start = 0, used = 0, pos = 0, lt;
        while ((lt = buf.indexOf("<", pos)) >= 0) {
            int gt = buf.indexOf(">", lt);
            if (gt < 0) {
                break;
            }
            pos = gt + 1;
            char c = buf.charAt(lt + 1);
            if (c == '?' || c == '!') {
                used = depth == 0 ? pos : used;
                continue;
            }
            if (depth == 0) {
                start = lt;
            }
            depth += c == '/' ? -1 : buf.charAt(gt - 1) == '/' ? 0 : 1;
            if (depth <= 0) {
                out.add(buf.substring(start, pos));
                used = pos;
                depth = 0;
            }
        }
        buf.delete(0, used);
        return out;
    }

    private String answer(String req) throws IOException {
        Matcher root = ROOT.matcher(req);
        String tag = root.find() ? root.group(1) : "";
        String once = nextReplies.remove(tag);
        if (once != null) {
            return once;
        }
        if (tag.equals("connect")) {
            return "<connect>" + aspect + "</connect>";
        } else if (tag.equals("disconnect")) {
            return "<disconnect>accept</disconnect>";
        } else if (tag.equals("capture")) {
            if (req.contains("del_ftp")) {
                Matcher m = IMG_NAME.matcher(req);
                String name = m.find() ? m.group(1) : "";
                media.delete(name.replace(".jpg", "_i.jpg"));
                return "<capture>" + (media.delete(name) ? "ok" : "fail") + "</capture>";
            }
            return "<capture><imgName>" + media.capture() + "</imgName><success>1</success></capture>";
        } else if (tag.equals("config") && req.contains("\"get\"")) {
            Matcher m = CONFIG_GET.matcher(req);
            String key = m.find() ? m.group(1) : "";
            Integer value = config.get(key);
            return "<config type=\"get\"><" + key + ">" + (value == null ? "" : value) + "</" + key + "></config>";
        } else if (tag.equals("config") && req.contains("\"set\"")) {
            Matcher m = CONFIG_SET.matcher(req);
            if (!m.find()) {
                return "<config>fail</config>";
            }
            config.put(m.group(1), Integer.parseInt(m.group(2)));
            return "<config>ok</config>";
        } else if (tag.equals("control")) {
            Matcher m = TEXT.matcher(req);
            controls.add(m.find() ? m.group(1) : "");
            return "<control>ok</control>";
        } else if (tag.equals("wifi_list")) {
            StringBuilder list = new StringBuilder("<wifi_list>");
            synchronized (this) {
                for (Map.Entry<String, Boolean> e : networks.entrySet()) {
                    list.append("<ssid pass=\"").append(e.getValue() ? "none" : "wpa2").append("\">").append(e.getKey()).append("</ssid>");
                }
            }
            return list.append("</wifi_list>").toString();
        } else if (tag.equals("wifi") || tag.equals("wifi_hotspot")) {
            wifiRequests.add(req);
            return "<" + tag + ">ok</" + tag + ">";
        } else if (tag.equals("keepalive")) {
            return null;
        }
        return "<error>unknown</error>";
    }

    private void sendKeepAlives() {
        while (running) {
            try {
                Thread.sleep(keepAliveMillis);
            } catch (InterruptedException e) {
                return;
            }
            for (Socket s : clients) {
                try {
                    write(s, "<keepalive/>");
                } catch (IOException e) {
                    closeQuietly(s);
                }
            }
        }
    }

    private static void write(Socket s, String text) throws IOException {
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.flush();
        }
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        final EScopeDevice device = new EScopeDevice(args.length > 0 ? args[0] : "127.0.0.1",
                new File(args.length > 1 ? args[1] : "target/escope-media"), args.length > 2 ? args[2] : "16:9");
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                device.stop();
            }
        }));
        System.out.println("eScope stand-in running on " + device.address);
        Thread.sleep(Long.MAX_VALUE);
    }
}
