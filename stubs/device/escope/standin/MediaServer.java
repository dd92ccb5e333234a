// Stand-in for the eScope camera's media store and its HTTP server on port 80 (file list, download,
// delete). A small lenient HTTP/1.1 server: the app sends its delete JSON raw in the request line.
package escope.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class MediaServer implements Runnable {
    private static final Pattern PATH = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"");
    private final String address;
    private final File dir;
    private ServerSocket server;
    /** The next file list's body instead of the one built from the folder, then null again. */
    volatile String nextList;

    MediaServer(String address, File dir) {
        this.address = address;
        this.dir = dir;
        dir.mkdirs();
    }

    void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, 80));
        EScopeDevice.daemon(this, "escope-http");
    }

    void stop() {
        EScopeDevice.closeQuietly(server);
    }

    /** Writes a new capture yyyyMMdd-HHmmss.jpg (bumping the seconds if taken) with its _i thumbnail. */
    synchronized String capture() throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
        long t = System.currentTimeMillis();
        while (new File(dir, f.format(new Date(t)) + ".jpg").exists()) {
            t += 1000;
        }
        String base = f.format(new Date(t));
        addPicture(base);
        return base + ".jpg";
    }

    void addPicture(String base) throws IOException {
        writeJpeg(new File(dir, base + ".jpg"), base, 64, 48);
        writeJpeg(new File(dir, base + "_i.jpg"), base, 32, 24);
    }

    void addVideo(String base) throws IOException {
        // an ISO media "ftyp" box: the start of an mp4 file
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        Files.write(new File(dir, base + ".mp4").toPath(), ftyp);
        writeJpeg(new File(dir, base + "_v.jpg"), base, 32, 24);
    }

    /** Deletes a file of the media dir by name; true if it was there. */
    boolean delete(String name) {
        File file = new File(dir, new File(name).getName());
        return file.isFile() && file.delete();
    }

    private static void writeJpeg(File file, String seed, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ImageIO.write(img, "jpg", file);
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                EScopeDevice.daemon(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "escope-http-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            for (String h = line; h != null && !h.isEmpty(); ) {
                h = readLine(in);
            }
            if (line == null) {
                return;
            }
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            if (query.contains("%")) {
                query = URLDecoder.decode(query, "UTF-8");
            }
            if (query.startsWith("r=getlistfile")) {
                String list = nextList != null ? nextList : listFiles();
                nextList = null;
                reply(s, 200, "application/json", list.getBytes("UTF-8"));
            } else if (query.startsWith("r=deletefile")) {
                reply(s, 200, "application/json", deleteFiles(query).getBytes("UTF-8"));
            } else {
                File f = new File(dir, new File(path).getName());
                if (path.length() > 1 && f.isFile()) {
                    reply(s, 200, f.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(f.toPath()));
                } else {
                    reply(s, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            EScopeDevice.closeQuietly(s);
        }
    }

    private String listFiles() {
        String[] names = dir.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            boolean video = name.endsWith(".mp4");
            if (!video && !(name.endsWith(".jpg") && !name.endsWith("_i.jpg") && !name.endsWith("_v.jpg"))) {
                continue;
            }
            String thumb = name.substring(0, name.lastIndexOf('.')) + (video ? "_v.jpg" : "_i.jpg");
            for (String n : new String[]{name, thumb}) {
                File file = new File(dir, n);
                if (file.isFile()) {
                    json.append(json.length() > 1 ? "," : "").append("{\"url\":\"http://").append(address).append('/').append(n)
                            .append("\",\"create_date\":\"").append(f.format(new Date(file.lastModified())))
                            .append("\",\"size\":").append(file.length()).append('}');
                }
            }
        }
        return json.append(']').toString();
    }

    private String deleteFiles(String query) {
        Matcher m = PATH.matcher(query);
        StringBuilder json = new StringBuilder("[");
        while (m.find()) {
            String name = m.group(1).startsWith("/") ? m.group(1).substring(1) : m.group(1);
            json.append(json.length() > 1 ? "," : "").append("{\"file\":\"").append(name)
                    .append("\",\"status\":").append(delete(name) ? 0 : 1).append('}');
        }
        return json.append(']').toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8").trim();
    }

    private static void reply(Socket s, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.getBytes("UTF-8"));
        all.write(body);
        OutputStream out = s.getOutputStream();
        out.write(all.toByteArray());
        out.flush();
    }
}
