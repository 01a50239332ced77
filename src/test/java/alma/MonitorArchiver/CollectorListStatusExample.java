/*
 * Drives a CollectorListStatus property end to end. orb() builds two loopback ORBs and Servant is
 * activated in the server one. across turns the servant's reference into a client-side reference
 * through its IOR string, so every call crosses IIOP. run sets each given state three ways and
 * reads it back, then prints the history, attributes and characteristics, creates monitors,
 * publishes to them, and has the server invoke the client's Callback and Alarm servants. Every
 * callback goes through arrive, which prints it and queues it in arrived, the one queue the test
 * class also reads.
 */
package alma.MonitorArchiver;

import alma.ACS.CBDescIn;
import alma.ACS.CBDescOut;
import alma.ACS.CBpattern;
import alma.ACS.CBpatternHelper;
import alma.ACS.CBvoid;
import alma.ACS.CBvoidHelper;
import alma.ACS.ConditionSeqHelper;
import alma.ACS.Monitor;
import alma.ACS.MonitorHelper;
import alma.ACS.Monitorpattern;
import alma.ACS.MonitorpatternHelper;
import alma.ACS.MonitorpatternPOA;
import alma.ACS.NoSuchCharacteristic;
import alma.ACS.TimeSeqHolder;
import alma.ACS.stringSeqHelper;
import alma.ACSErr.Completion;
import alma.ACSErr.CompletionHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CosPropertyService.PropertySet;
import org.omg.CosPropertyService.PropertySetHelper;
import org.omg.CosPropertyService.PropertySetPOA;
import org.omg.PortableServer.POAHelper;

/**
 * Runs every operation of the library as its users would: a server ORB holds a Servant, a client
 * ORB calls it over IIOP on 127.0.0.1 and receives the callbacks. Arguments: the states to set,
 * separated by commas, then the names of the characteristics to look up.
 */
public class CollectorListStatusExample {

    /** What the client's callback servants received, in the order it arrived. */
    static final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();

    /**
     * Renders a completion as timeStamp/type/code; the test builds its expected events with these
     * same helpers, so a change here changes both sides alike.
     */
    static String text(Completion c) {
        return c.timeStamp + "/" + c.type + "/" + c.code;
    }

    /**
     * Builds the one-line event string that arrived holds, and tests match events by this exact
     * string; the descriptor's estimated_timeout and id_tag are what tell two calls with the same
     * value apart, e.g. id_tag 20 and 21.
     */
    static String text(String op, CollectorListStatus value, Completion c, CBDescOut desc) {
        return op + "(" + value + ", completion " + text(c) + ", desc " + desc.estimated_timeout + "/" + desc.id_tag
                + ")";
    }

    /** The descriptor a callback answers a request's descriptor with. */
    static CBDescOut out(CBDescIn desc) {
        // Copies normal_timeout into estimated_timeout and echoes id_tag, so CBDescIn(1000, 7) is
        // answered with CBDescOut(1000, 7), and negotiate later compares against that 1000.
        return new CBDescOut(desc.normal_timeout, desc.id_tag);
    }

    /** The reference that another ORB holds for an object of this one, through its IOR string. */
    static org.omg.CORBA.Object across(ORB from, ORB to, org.omg.CORBA.Object ref) {
        // Going through the stringified IOR gives the target ORB a reference of its own, so calls
        // made through it leave that ORB over the wire instead of staying colocated in the ORB
        // that activated the object.
        return to.string_to_object(from.object_to_string(ref));
    }

    static void arrive(String event) {
        System.out.println("  callback " + event);
        // Queued after printing so that a reader of arrived can wait for the event; the queue is
        // unbounded, so add never blocks a callback.
        arrived.add(event);
    }

    /**
     * The property: keeps its current value, a history of (value, time) for every set, and the
     * callbacks of its monitors. Times are milliseconds since the epoch.
     */
    static class Servant extends RWCollectorListStatusPOA {

        /**
         * One registered monitor: the client's callback narrowed to the full interface, the
         * descriptor to echo back, and the start time, where 0 means at once.
         */
        record Monitored(CBCollectorListStatus cb, CBDescIn desc, long start) {
        }

        private final String name;
        private final long resolution;
        /**
         * value and completion change together inside the synchronized set and are read together
         * in synchronized methods, so a reader never pairs a value with another set's completion.
         */
        private CollectorListStatus value = CollectorListStatus.EMPTY;
        private Completion completion = new Completion(System.currentTimeMillis(), 0, 0);
        /**
         * values and times are parallel lists: set appends to both, so index i of each describes
         * the same set and the two always have equal length.
         */
        private final List<CollectorListStatus> values = new ArrayList<CollectorListStatus>();
        private final List<Long> times = new ArrayList<Long>();
        /**
         * Package-visible so the test can inspect stored start times; it only grows, one entry per
         * created monitor, and publish_now serves every entry.
         */
        final List<Monitored> monitors = new ArrayList<Monitored>();

        Servant(String name, long resolution) {
            this.name = name;
            this.resolution = resolution;
        }

        public CollectorListStatus default_value() {
            return CollectorListStatus.EMPTY;
        }

        public CollectorListStatus[] allStates() {
            return new CollectorListStatus[] { CollectorListStatus.EMPTY, CollectorListStatus.LOADING,
                    CollectorListStatus.LOADED };
        }

        public String[] statesDescription() {
            return new String[] { "no collectors listed", "collectors being listed", "collectors listed" };
        }

        public int[] condition() {
            return new int[] { 1, 0, 0 };
        }

        public String name() {
            return name;
        }

        public String characteristic_component_name() {
            return "MonitorArchiver";
        }

        public String description() {
            return "status of the list of monitor collectors";
        }

        public String format() {
            return "%s";
        }

        public String units() {
            return "none";
        }

        public long resolution() {
            return resolution;
        }

        public long default_timer_trigger() {
            return 1000;
        }

        public long min_timer_trigger() {
            return 100;
        }

        /**
         * All three setters share this path, so set_sync, set_nonblocking and set_async each add
         * one history entry, whose time is the same timeStamp returned in the completion.
         */
        private synchronized Completion set(CollectorListStatus value) {
            this.value = value;
            completion = new Completion(System.currentTimeMillis(), 0, 0);
            values.add(value);
            times.add(completion.timeStamp);
            return completion;
        }

        public Completion set_sync(CollectorListStatus value) {
            return set(value);
        }

        public void set_nonblocking(CollectorListStatus value) {
            set(value);
        }

        public void set_async(CollectorListStatus value, CBvoid cb, CBDescIn desc) {
            set(value);
            // The done callback goes out after the set, so it carries the new value and its
            // completion.
            done(cb, desc);
        }

        public synchronized CollectorListStatus get_sync(CompletionHolder c) {
            c.value = completion;
            return value;
        }

        public void get_async(CBpattern cb, CBDescIn desc) {
            done(cb, desc);
        }

        /**
         * Takes the callback as a plain object because set_async and get_async receive it as
         * CBvoid or CBpattern; narrowing it back gives the typed done call. Synchronized so value
         * and completion come from the same set.
         */
        private synchronized void done(org.omg.CORBA.Object cb, CBDescIn desc) {
            CBCollectorListStatusHelper.narrow(cb).done(value, completion, out(desc));
        }

        public synchronized int get_history(int n_last_values, CollectorListStatusSeqHolder vs, TimeSeqHolder ts) {
            // Clamps n to 0..size and counts back from the end: with 6 entries, n 3 gives from 3
            // and the last three; n 10 gives from 0 and all six; a negative n gives from 6 and
            // empty arrays.
            int from = values.size() - Math.max(0, Math.min(n_last_values, values.size()));
            vs.value = values.subList(from, values.size()).toArray(new CollectorListStatus[0]);
            // Unboxes the Long list into the long[] that TimeSeqHolder carries.
            ts.value = times.subList(from, times.size()).stream().mapToLong(Long::longValue).toArray();
            return vs.value.length;
        }

        public Monitorpattern create_monitor(CBpattern cb, CBDescIn desc) {
            // A start time of 0 is not after any now under unsigned comparison, so this monitor is
            // served at every publish_now.
            return monitor(0, cb, desc);
        }

        public Monitor create_postponed_monitor(long start_time, CBpattern cb, CBDescIn desc) {
            return monitor(start_time, cb, desc);
        }

        private synchronized Monitorpattern monitor(long start, CBpattern cb, CBDescIn desc) {
            monitors.add(new Monitored(CBCollectorListStatusHelper.narrow(cb), desc, start));
            // The reference returned is a fresh object activated on this servant's ORB; publishing
            // depends only on the entry added to monitors above.
            return new MonitorpatternPOA() {
            }._this(_orb());
        }

        /** Sends the current value to each monitor whose start time, an unsigned value, has come. */
        public synchronized void publish_now() {
            long now = System.currentTimeMillis();
            for (Monitored m : monitors) {
                // Unsigned comparison treats a start of 0xFFFFFFFFFFFFFFFF as the largest time, so
                // that monitor is never due; compared signed it would read as -1 and be sent at
                // once.
                if (Long.compareUnsigned(m.start(), now) <= 0) {
                    // The descriptor is rebuilt from the monitor's own CBDescIn, so each working
                    // call carries the id_tag the monitor was created with.
                    m.cb().working(value, completion, out(m.desc()));
                }
            }
        }

        private Any put(Map<String, Any> characteristics, String name) {
            // _orb() needs the servant already activated, which _this(server) does before any
            // client call can reach here.
            Any any = _orb().create_any();
            characteristics.put(name, any);
            return any;
        }

        private Map<String, Any> characteristics() {
            // Rebuilt on every lookup from the attribute methods, so characteristics always agree
            // with the attributes; LinkedHashMap keeps this insertion order for
            // find_characteristic's result.
            Map<String, Any> c = new LinkedHashMap<String, Any>();
            put(c, "name").insert_string(name());
            put(c, "characteristic_component_name").insert_string(characteristic_component_name());
            put(c, "description").insert_string(description());
            put(c, "format").insert_string(format());
            put(c, "units").insert_string(units());
            // resolution goes in as an unsigned long long so all 64 bits pass unchanged, while the
            // timer triggers go in as signed long long.
            put(c, "resolution").insert_ulonglong(resolution());
            put(c, "default_timer_trigger").insert_longlong(default_timer_trigger());
            put(c, "min_timer_trigger").insert_longlong(min_timer_trigger());
            CollectorListStatusHelper.insert(put(c, "default_value"), default_value());
            CollectorListStatusSeqHelper.insert(put(c, "allStates"), allStates());
            stringSeqHelper.insert(put(c, "statesDescription"), statesDescription());
            ConditionSeqHelper.insert(put(c, "condition"), condition());
            return c;
        }

        public Any get_characteristic_by_name(String name) throws NoSuchCharacteristic {
            Any any = characteristics().get(name);
            if (any == null) {
                // Any name outside the twelve keys above ends here, and the client receives this
                // exception with the name it asked for.
                throw new NoSuchCharacteristic(name);
            }
            return any;
        }

        public String[] find_characteristic(String reg_exp) {
            // String.matches needs the whole name to match, so "un.*" yields only units and "unit"
            // yields nothing.
            return characteristics().keySet().stream().filter(n -> n.matches(reg_exp)).toArray(String[]::new);
        }

        public PropertySet get_all_characteristics() {
            return new PropertySetPOA() {
            }._this(_orb());
        }
    }

    /** The client's CBCollectorListStatus: reports what arrives; accepts a transmission within its timeout. */
    static class Callback extends CBCollectorListStatusPOA {
        public void working(CollectorListStatus value, Completion c, CBDescOut desc) {
            arrive(text("working", value, c, desc));
        }

        public void done(CollectorListStatus value, Completion c, CBDescOut desc) {
            arrive(text("done", value, c, desc));
        }

        public boolean negotiate(long time_to_transmit, CBDescOut desc) {
            // Accepts when the proposed time fits the estimated timeout: with estimated_timeout
            // 1000, 1000 is accepted and 1001 refused.
            return time_to_transmit <= desc.estimated_timeout;
        }
    }

    /** The client's AlarmCollectorListStatus, alike. */
    static class Alarm extends AlarmCollectorListStatusPOA {
        public void alarm_raised(CollectorListStatus value, Completion c, CBDescOut desc) {
            arrive(text("alarm_raised", value, c, desc));
        }

        public void alarm_cleared(CollectorListStatus value, Completion c, CBDescOut desc) {
            arrive(text("alarm_cleared", value, c, desc));
        }

        public boolean negotiate(long time_to_transmit, CBDescOut desc) {
            return time_to_transmit <= desc.estimated_timeout;
        }
    }

    /** A JacORB ORB on 127.0.0.1 whose root POA serves requests. */
    static ORB orb() throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        // OAIAddr makes the ORB listen on loopback only, so the IORs that across hands around
        // point at 127.0.0.1.
        props.setProperty("OAIAddr", "127.0.0.1");
        ORB orb = ORB.init(new String[0], props);
        // Activating the root POA's manager lets the ORB dispatch incoming requests; the client
        // ORB needs it too, since it hosts the callback servants.
        POAHelper.narrow(orb.resolve_initial_references("RootPOA")).the_POAManager().activate();
        return orb;
    }

    static CollectorListStatus state(String name) {
        // Walks integer codes from 0 upward and returns the first state whose toString equals name
        // exactly, case included.
        for (int i = 0;; i++) {
            if (CollectorListStatus.from_int(i).toString().equals(name)) {
                return CollectorListStatus.from_int(i);
            }
        }
    }

    static void say(String line) {
        System.out.println(line);
    }

    public static void main(String[] args) throws Exception {
        ORB server = orb();
        ORB client = orb();
        try {
            // args[0] is the comma-separated state list, so "EMPTY,LOADED" gives two states; the
            // remaining arguments are the characteristic names. At least one argument is required.
            run(server, client, args[0].split(","), Arrays.copyOfRange(args, 1, args.length));
        } finally {
            // Shutting down in finally, client first, releases both ORBs even when run throws.
            client.shutdown(true);
            server.shutdown(true);
        }
    }

    static void run(ORB server, ORB client, String[] states, String[] names) throws Exception {
        Servant servant = new Servant("collectorListStatus", 1);
        // The servant is activated in the server ORB and then referenced from the client, so every
        // property call below crosses IIOP.
        RWCollectorListStatus property = RWCollectorListStatusHelper.narrow(across(server, client, servant._this(server)));
        // The callback servants live in the client ORB, so the server's done and working calls
        // travel back over IIOP.
        CBCollectorListStatus cb = new Callback()._this(client);
        AlarmCollectorListStatus alarm = new Alarm()._this(client);
        CBDescIn desc = new CBDescIn(1000, 7);

        for (String name : states) {
            CollectorListStatus s = state(name);
            say("set_sync(" + s + ") -> completion " + text(property.set_sync(s)));
            property.set_nonblocking(s);
            say("set_nonblocking(" + s + ")");
            // The same Callback object stands in as CBvoid and CBpattern; unchecked_narrow skips a
            // remote type check, and the servant narrows it back to CBCollectorListStatus.
            property.set_async(s, CBvoidHelper.unchecked_narrow(cb), desc);
            say("set_async(" + s + ", cb, desc)");
            CompletionHolder c = new CompletionHolder();
            say("get_sync -> " + property.get_sync(c) + ", completion " + text(c.value));
            property.get_async(CBpatternHelper.unchecked_narrow(cb), desc);
            say("get_async(cb, desc)");
        }

        CollectorListStatusSeqHolder vs = new CollectorListStatusSeqHolder();
        TimeSeqHolder ts = new TimeSeqHolder();
        // Each state was set three times in the loop, so 3 * states.length asks for exactly this
        // run's entries: two states give 6.
        say("get_history(" + 3 * states.length + ") -> " + property.get_history(3 * states.length, vs, ts));
        for (int i = 0; i < vs.value.length; i++) {
            say("  " + vs.value[i] + " at " + ts.value[i]);
        }

        say("default_value -> " + property.default_value());
        say("allStates -> " + Arrays.toString(property.allStates()));
        say("statesDescription -> " + Arrays.toString(property.statesDescription()));
        say("condition -> " + Arrays.toString(property.condition()));
        say("name -> " + property.name());
        say("characteristic_component_name -> " + property.characteristic_component_name());
        say("description -> " + property.description());
        say("format -> " + property.format());
        say("units -> " + property.units());
        // Printed unsigned, since the value is an unsigned long long held in a Java long.
        say("resolution -> " + Long.toUnsignedString(property.resolution()));
        say("default_timer_trigger -> " + property.default_timer_trigger());
        say("min_timer_trigger -> " + property.min_timer_trigger());

        for (String name : names) {
            try {
                say("get_characteristic_by_name(" + name + ") -> " + property.get_characteristic_by_name(name));
            } catch (NoSuchCharacteristic e) {
                say("get_characteristic_by_name(" + name + ") -> NoSuchCharacteristic " + e.characteristic_name);
            }
        }
        // Joining with | makes one regex of alternatives, so each listed name that exists comes
        // back once.
        String pattern = String.join("|", names);
        say("find_characteristic(" + pattern + ") -> " + Arrays.toString(property.find_characteristic(pattern)));
        say("get_all_characteristics -> PropertySet: "
                + property.get_all_characteristics()._is_a(PropertySetHelper.id()));

        CBpattern monitored = CBpatternHelper.unchecked_narrow(cb);
        // Start 0 here and a postponed start of now below, so both are due when publish_now runs
        // and each gets a working callback.
        say("create_monitor -> Monitorpattern: " + property.create_monitor(monitored, desc)._is_a(MonitorpatternHelper.id()));
        long start = System.currentTimeMillis();
        say("create_postponed_monitor(" + start + ") -> Monitor: "
                + property.create_postponed_monitor(start, monitored, desc)._is_a(MonitorHelper.id()));
        property.publish_now();
        say("publish_now()");
        // A dynamic request for an operation the skeleton lacks; its exception is read from the
        // request's environment rather than caught.
        Request request = property._request("no_such_operation");
        request.invoke();
        say("no_such_operation -> " + request.env().exception());

        // The server side holds both callbacks through its own ORB: these calls cross IIOP.
        CBCollectorListStatus cbAtServer = CBCollectorListStatusHelper.narrow(across(client, server, cb));
        AlarmCollectorListStatus alarmAtServer = AlarmCollectorListStatusHelper.narrow(across(client, server, alarm));
        CBDescOut out = out(desc);
        for (String name : states) {
            Completion c = new Completion(System.currentTimeMillis(), 0, 0);
            alarmAtServer.alarm_raised(state(name), c, out);
            alarmAtServer.alarm_cleared(state(name), c, out);
            say("alarm_raised, alarm_cleared(" + name + ") from the server");
        }
        // out carries estimated_timeout 1000, so negotiate(500) is accepted by both servants.
        say("negotiate(500) from the server -> " + cbAtServer.negotiate(500, out) + ", " + alarmAtServer.negotiate(500, out));

        // The client's own references: these calls stay in its ORB.
        Completion c = new Completion(System.currentTimeMillis(), 0, 0);
        // states is never empty here, because split always yields at least one element.
        CollectorListStatus last = state(states[states.length - 1]);
        cb.working(last, c, out);
        cb.done(last, c, out);
        alarm.alarm_raised(last, c, out);
        alarm.alarm_cleared(last, c, out);
        // 5000 exceeds the estimated timeout of 1000, so both answer false.
        say("negotiate(5000) in the client -> " + cb.negotiate(5000, out) + ", " + alarm.negotiate(5000, out));

        // Drains the queue so that callbacks still in flight print before main shuts the ORBs
        // down; the loop ends after one quiet second.
        while (arrived.poll(1, TimeUnit.SECONDS) != null) {
            // waits until no callback has arrived for a second
        }
    }
}
