// Stands in for the lock server that NetWorkLayer connects to: a loopback TCP server speaking the
// app's frames through the app's own codec classes, answering from state that the requests build.
package com.renrifen.smartlock.stub;

import com.google.common.base.Joiner;
import com.renrifen.smartlock.ProtocolTransfer;
import com.renrifen.smartlock.Utils.CodeUtil;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.log.ActionLogType;
import com.renrifen.smartlock.service.KeepAliveMessageClient;
import com.renrifen.smartlock.service.ToLinkMessageDecoder;
import com.renrifen.smartlock.task.ResponseTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockServerStub extends IoHandlerAdapter {
    private static final String F = "\b", ROW = "\u0011";
    private static final byte SUPER = UserRole.SUPER_ADMIN.getType(), NORMAL = UserRole.NORMAL_USER.getType();

    static class Account { int id; String mobile, md5, nick, head = "", lastTime = ""; IoSession session; }
    static class Member { int id, userId, parentId, type, permission; byte role; String name, timeBar; }
    static class Entry { final long time; final String row; Entry(long t, String r) { time = t; row = r; } }
    static class Dev {
        int id, type, power, softCode, fwCode, appCode, hwCode, nextTemp = 1;
        boolean online = true;
        String serial, name, softName, fwName, appName, wifi, hwName;
        final Map<String, Boolean> attrs = new HashMap<>();
        final List<Member> members = new ArrayList<>();
        final List<String[]> temps = new ArrayList<>();
        final List<Entry> logs = new ArrayList<>(), alarms = new ArrayList<>();
    }

    private final int port;
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    private final KeepAliveMessageClient heartbeat = new KeepAliveMessageClient();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Dev> devices = new LinkedHashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final List<String[]> unlocks = new ArrayList<>();
    private final Random random = new Random();
    private String lastAuthCode, release;
    private int releaseCode, nextId = 1;
    private long lastTime;

    public LockServerStub(int port) {
        this.port = port;
    }

    public LockServerStub start() throws IOException {
        DemuxingProtocolCodecFactory codec = new DemuxingProtocolCodecFactory();
        codec.addMessageDecoder(ToLinkMessageDecoder.class);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        acceptor.setHandler(this);
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return this;
    }

    public void stop() {
        acceptor.dispose(true);
    }

    public int getPort() {
        return acceptor.getLocalAddress().getPort();
    }

    public synchronized String lastAuthCode() {
        return lastAuthCode;
    }

    /** Remote unlocks done: serial, user id, encrypted password. */
    public synchronized List<String[]> unlocks() {
        return new ArrayList<>(unlocks);
    }

    /** The app version the server offers to older clients (4120). */
    public synchronized void publish(int code, String name, int level, String url, String info) {
        releaseCode = code;
        release = join(F, code, name, 0, level, url, info);
    }

    /** An alarm reported by the lock, read back by 4114. */
    public synchronized void alarm(String serial, int type, String extendJson) {
        long t = time();
        devices.get(serial).alarms.add(new Entry(t, join(F, serial, t, type, extendJson)));
    }

    /** The lock reports its state; its members hear what changed (8200 online 1/0, 8203 battery). */
    public synchronized void report(String serial, boolean online, int power) {
        Dev d = devices.get(serial);
        for (Member m : d.members) {
            if (online != d.online) pushTo(byId(m.userId), 8200, join(F, serial, online ? 1 : 0));
            if (power != d.power) pushTo(byId(m.userId), 8203, join(F, serial, power));
        }
        d.online = online;
        d.power = power;
    }

    @Override
    public synchronized void messageReceived(IoSession session, Object message) {
        ResponseTask task = (ResponseTask) message;
        int code = task.getCmdCode() & 0xffff;
        if (code == 0xffff) {
            session.write(heartbeat.getRequest(session));
            return;
        }
        String[] f = (task.getResponse() == null ? "" : task.getResponse()).split(F, -1);
        Account me = (Account) session.getAttribute("account");
        StringBuilder out = new StringBuilder();
        int status;
        if (me == null && code != 4097 && code != 4099 && code != 4101 && code != 4115 && code != 4120) {
            status = 106;
        } else {
            try {
                status = answer(session, me, code, f, out);
            } catch (RuntimeException | JSONException e) {
                status = 100;
            }
        }
        send(session, task.getCmdIndex(), code, status, status == 0 ? out.toString() : "");
    }

    @Override
    public synchronized void sessionClosed(IoSession session) {
        Account a = (Account) session.getAttribute("account");
        if (a != null && a.session == session) a.session = null;
    }

    private int answer(IoSession s, Account me, int code, String[] f, StringBuilder out) throws JSONException {
        int at = serialField(code);
        Dev d = at < 0 ? null : devices.get(f[at]);
        Member m = d == null ? null : member(d, me.id);
        if (at >= 0 && code != 36870) {
            if (m == null) return 115;
            if (m.role == NORMAL && code != 32769 && code != 4109 && code != 4104 && code != 4118 && code != 4130) return 113;
        }
        Account a;
        Member t;
        switch (code) {
            case 4115:
                if (f[0].isEmpty()) return 100;
                lastAuthCode = String.format("%04d", random.nextInt(10000));
                authCodes.put(f[0], lastAuthCode);
                return 0;
            case 4099:
                if (!f[3].equals(authCodes.get(f[0]))) return 118;
                if (accounts.containsKey(f[0])) return 109;
                a = new Account();
                a.id = nextId++;
                a.mobile = a.nick = f[0];
                a.md5 = f[1];
                accounts.put(f[0], a);
                authCodes.remove(f[0]);
                return 0;
            case 4097:
                a = accounts.get(f[0]);
                if (a == null || !a.md5.equals(f[1])) return 101;
                if (me != null && me.session == s) me.session = null;
                if (a.session != null && a.session != s) {
                    pushTo(a, 8204, "");
                    a.session.removeAttribute("account");
                }
                a.session = s;
                s.setAttribute("account", a);
                out.append(join(F, a.id, a.mobile, a.nick, a.mobile, a.lastTime, a.head, "", 0));
                a.lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                return 0;
            case 4098:
                if (num(f[0]) != me.id) return 113;
                me.session = null;
                s.removeAttribute("account");
                return 0;
            case 4100:
                if (accounts.get(f[0]) != me) return 113;
                if (!me.md5.equals(f[1])) return 103;
                me.md5 = f[2];
                return 0;
            case 4101:
                a = accounts.get(f[0]);
                if (a == null) return 110;
                if (!f[2].equals(authCodes.remove(f[0]))) return 118;
                a.md5 = f[1];
                return 0;
            case 4116:
            case 4117:
                if (accounts.get(f[0]) != me) return 113;
                if (code == 4116) me.nick = f[1]; else me.head = f[1];
                return 0;
            case 36870:
                if (num(f[2]) != me.id) return 113;
                if (f.length < 13) return 100;
                if (d != null) return 104;
                d = new Dev();
                d.id = nextId++;
                d.name = f[0];
                d.serial = f[1];
                d.type = num(f[3]);
                d.softCode = num(f[4]);
                d.softName = f[5];
                d.fwCode = num(f[6]);
                d.fwName = f[7];
                d.appCode = num(f[8]);
                d.appName = f[9];
                d.wifi = f[10];
                d.hwCode = num(f[11]);
                d.hwName = f[12];
                d.power = f.length > 13 ? num(f[13]) : 100;
                d.attrs.put("RemoteOpen", true);
                devices.put(d.serial, d);
                m = addMember(d, me, 0, SUPER);
                out.append(row(d, m));
                pushTo(me, 8193, row(d, m));
                return 0;
            case 4102:
                if (num(f[0]) != me.id) return 113;
                for (Dev x : devices.values()) {
                    Member xm = member(x, me.id);
                    if (xm != null) out.append(out.length() > 0 ? ROW : "").append(row(x, xm));
                }
                return 0;
            case 4110:
                d.name = f[2];
                return 0;
            case 4109:
                if (m.role == SUPER) {
                    devices.remove(d.serial);
                    for (Member x : d.members) if (x != m) pushTo(byId(x.userId), 8208, d.serial);
                } else {
                    d.members.remove(m);
                }
                return 0;
            case 32769:
                if (!d.attrs.get("RemoteOpen")) return 113;
                unlocks.add(new String[]{d.serial, f[1], f[2]});
                log(d, me, ActionLogType.LOG_OPEN_BY_APP);
                return 0;
            case 32781:
                d.attrs.put(f[2], "1".equals(f[3]));
                return 0;
            case 4134:
                d.type = num(f[2]);
                return 0;
            case 4104:
                JSONArray users = new JSONArray();
                for (Member x : d.members) users.put(userJson(x));
                out.append(new JSONObject().put("mobile_users", users));
                return 0;
            case 4105:
                a = accounts.get(f[1]);
                if (a == null) return 110;
                if (member(d, a.id) != null) return 109;
                if ((byte) num(f[2]) == SUPER) return 113;
                t = addMember(d, a, me.id, (byte) num(f[2]));
                t.type = num(f[3]);
                t.permission = num(f[4]);
                t.timeBar = f[5];
                log(d, me, ActionLogType.LOG_ADD_USER);
                pushTo(a, 8207, row(d, t));
                out.append(userJson(t));
                return 0;
            case 4106:
                t = member(d, num(f[6]));
                if (t == null) return 116;
                if (t.role == SUPER) return 113;
                t.role = (byte) num(f[1]);
                t.permission = num(f[2]);
                t.timeBar = f[3];
                t.name = f[4];
                log(d, me, ActionLogType.LOG_MODIFY_USER_ROLE);
                return 0;
            case 4108:
                t = member(d, num(f[0]));
                if (t == null) return 116;
                if (t.role == SUPER) return 113;
                d.members.remove(t);
                log(d, me, ActionLogType.LOG_DELETE_USER);
                pushTo(byId(t.userId), 8208, d.serial);
                return 0;
            case 4118:
                for (Member x : d.members) {
                    if (x != m) out.append(out.length() > 0 ? ROW : "").append(join(F, x.userId, x.name, byId(x.userId).mobile));
                }
                return 0;
            case 4121:
                if (d.temps.size() >= 10) return 122;
                for (String[] x : d.temps) if (x[2].equals(f[2])) return 120;
                d.temps.add(new String[]{String.valueOf(d.nextTemp++), f[1], f[2], f[3], f[4], f[5]});
                log(d, me, ActionLogType.LOG_ADD_TEMPORARY_PASSWORD);
                return 0;
            case 4128:
            case 4129:
                String[] temp = null;
                for (String[] x : d.temps) if (x[0].equals(f[code == 4128 ? 1 : 0])) temp = x;
                if (temp == null) return 100;
                if (code == 4128) {
                    d.temps.remove(temp);
                    log(d, me, ActionLogType.LOG_DELETE_TEMPORARY_PASSWORD);
                } else {
                    temp[1] = f[2];
                    temp[3] = f[3];
                    temp[4] = f[4];
                    temp[5] = f[5];
                }
                return 0;
            case 4130:
                for (String[] x : d.temps) out.append(out.length() > 0 ? ROW : "").append(join(F, (Object[]) x));
                return 0;
            case 4103:
            case 4114:
                List<Entry> list = code == 4103 ? d.logs : d.alarms;
                long start = Long.parseLong(f[1]);
                int count = num(f[2]);
                for (int i = list.size() - 1; i >= 0 && count > 0; i--) {
                    if (start == 0 || list.get(i).time < start) {
                        out.append(out.length() > 0 ? ROW : "").append(list.get(i).row);
                        count--;
                    }
                }
                return 0;
            case 4133:
                d.logs.clear();
                d.alarms.clear();
                return 0;
            case 4120:
                if (release != null && releaseCode > num(f[1])) out.append(release);
                return 0;
            default:
                return 108;
        }
    }

    private static int serialField(int code) {
        switch (code) {
            case 32769: case 32781: case 4134: case 4118: case 4121: case 4128: case 4130:
            case 4103: case 4114: case 4133:
                return 0;
            case 36870: case 4110: case 4109: case 4104: case 4129:
                return 1;
            case 4108:
                return 2;
            case 4106:
                return 5;
            case 4105:
                return 6;
            default:
                return -1;
        }
    }

    private Member addMember(Dev d, Account a, int parentId, byte role) {
        Member m = new Member();
        m.id = nextId++;
        m.userId = a.id;
        m.parentId = parentId;
        m.role = role;
        m.name = a.nick;
        m.timeBar = "";
        d.members.add(m);
        return m;
    }

    private static Member member(Dev d, int userId) {
        for (Member m : d.members) if (m.userId == userId) return m;
        return null;
    }

    private Account byId(int id) {
        for (Account a : accounts.values()) if (a.id == id) return a;
        return null;
    }

    /** One device row as BeanFactory.device reads it, seen by member m. */
    private static String row(Dev d, Member m) {
        return join(F, d.id, d.name, d.serial, 0, d.power, d.online, d.type, d.softName, d.softCode,
                d.fwName, d.fwCode, d.appName, d.appCode, m.role, m.permission, m.type,
                m.timeBar.isEmpty() ? "null" : m.timeBar, false, d.attrs.get("RemoteOpen"), d.wifi,
                d.hwName, d.hwCode);
    }

    private JSONObject userJson(Member m) throws JSONException {
        return new JSONObject().put("id", m.id).put("name", m.name).put("mobile", byId(m.userId).mobile)
                .put("type", m.type).put("role", m.role).put("permission", m.permission)
                .put("time_bar", m.timeBar).put("parent_id", m.parentId).put("user_id", m.userId);
    }

    private void log(Dev d, Account who, ActionLogType type) throws JSONException {
        long t = time();
        d.logs.add(new Entry(t, join(F, who.nick, d.serial, t,
                new JSONObject().put("user_name", who.nick), type.ordinal())));
    }

    /** Strictly rising times, so paging by start time never skips an entry. */
    private long time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private boolean pushTo(Account a, int code, String text) {
        if (a == null || a.session == null || !a.session.isConnected()) return false;
        send(a.session, 0, code, 0, text);
        return true;
    }

    private static void send(IoSession s, int index, int code, int status, String text) {
        s.write(ProtocolTransfer.encodeData(CodeUtil.UTF8ToUnicode(text), index, (byte) 0, (byte) 0,
                code, (byte) status, (byte) 0).flip());
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(String sep, Object... parts) {
        return Joiner.on(sep).useForNull("").join(parts);
    }
}
