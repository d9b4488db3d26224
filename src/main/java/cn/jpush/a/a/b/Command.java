/*
 * Base type for commands that travel as JSON and as encoded packets. One shared Gson reads and
 * writes only @Expose fields, so id and offset appear in JSON while type and callback stay local.
 * parse turns a numeric code plus a JSON body into the matching subclass, and encode pairs id with
 * the payload the subclass builds.
 */
package cn.jpush.a.a.b;

import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

/**
 * 发送的命令集，可序列化为Json格式
 */
public abstract class Command {

    protected static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * 操作码
     */
    protected int type;

    @Expose
    protected long id = 0;

    @Expose
    protected long offset = 0;

    /**
     * Not exposed, so it is never written to JSON and parse does not fill it; a parsed command has
     * no callback until setCallback is called.
     */
    protected BasicCallback callback;

    /**
     * 序列化为 Json
     *
     * @return Json格式的命令字符串
     */
    public final String toJson() {
        return gson.toJson(this);
    }

    /**
     * Passes id through unchanged and lets the subclass build the payload from offset and the
     * caller's secret.
     */
    public final cn.jpush.a.a.a.b_2 encode(final String secret) {
        return new cn.jpush.a.a.a.b_2(id, build(offset, secret));
    }


    /**
     * Package-private, so only subclasses in this package can supply the payload.
     */
    abstract p build(long offset, String secret);

    public static Command parse(final String bodyJson, final int type) {

        Class<? extends Command> clz;

        switch (type) {
            case 1:
                clz = r.class;
                break;
            case 2:
                clz = s.class;
                break;
            case 3:
                clz = v.class;
                break;
            case 4:
                clz = o.class;
                break;
            case 5:
                clz = b_2.class;
                break;
            case 6:
                clz = i.class;
                break;
            case 7:
                clz = x.class;
                break;
            case 8:
                clz = g.class;
                break;
            case 9:
                clz = n.class;
                break;
            case 10:
                clz = c.class;
                break;
            case 11:
                clz = j.class;
                break;
            case 12:
                clz = w.class;
                break;
            case 18:
                clz = a_2.class;
                break;
            case 19:
                clz = h.class;
                break;
            case 23:
                clz = u_2.class;
                break;
            case 31:
                clz = f.class;
                break;
            case 32:
                clz = m.class;
                break;
            case 33:
                clz = e.class;
                break;
            case 34:
                clz = l.class;
                break;
            case 35:
                clz = d.class;
                break;
            case 36:
                clz = k.class;
                break;
            default:
                // Codes with no case here (0, 13 to 17, 20 to 22, 24 to 30, above 36, negatives)
                // are printed to stdout and give null.
                System.out.println("Unhandled command - " + type);
                return null;
        }

        // Uses the shared Gson, so only @Expose fields of the chosen class are filled; this
        // class's type field is not one of them.
        return gson.fromJson(bodyJson, clz);
    }

    public final int getType() {
        return type;
    }

    public final void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    public final BasicCallback getCallback() {
        return this.callback;
    }
}
