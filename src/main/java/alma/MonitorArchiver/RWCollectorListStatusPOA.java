/*
 * Serves the RWCollectorListStatus CORBA interface on the server side. The ORB hands each incoming
 * request to _invoke by operation name. _invoke decodes the arguments, calls the matching abstract
 * operation that a subclass supplies, and encodes the result into the reply. A static table maps
 * operation names to case numbers, so dispatch is one hash lookup and one switch. The ids array
 * lists the repository ids of the interface and its bases, which the POA asks for through
 * _all_interfaces. Subclasses implement only the operations, while reading arguments and writing
 * replies stays in this class.
 */
package alma.MonitorArchiver;

import alma.ACS.CBDescIn;
import alma.ACS.CBDescInHelper;
import alma.ACS.CBpattern;
import alma.ACS.CBpatternHelper;
import alma.ACS.CBvoid;
import alma.ACS.CBvoidHelper;
import alma.ACS.ConditionSeqHelper;
import alma.ACS.MonitorHelper;
import alma.ACS.MonitorpatternHelper;
import alma.ACS.NoSuchCharacteristic;
import alma.ACS.NoSuchCharacteristicHelper;
import alma.ACS.TimeSeqHelper;
import alma.ACS.TimeSeqHolder;
import alma.ACS.stringSeqHelper;
import alma.ACSErr.CompletionHelper;
import alma.ACSErr.CompletionHolder;

import java.util.HashMap;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosPropertyService.PropertySetHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Abstract skeleton: it implements InvokeHandler so the ORB can route requests to _invoke, and
 * leaves the RWCollectorListStatusOperations methods to a concrete servant.
 */
public abstract class RWCollectorListStatusPOA extends Servant implements InvokeHandler,
        RWCollectorListStatusOperations {

    /**
     * Maps each wire operation name to the case number used in _invoke. Names starting with _get_
     * are attribute reads and the rest are operations. The numbers must stay in step with the
     * switch: for example "get_history" maps to 7, which reaches the case that reads one int and
     * writes back an int and two sequences. The map is static and filled once in the initializer,
     * so it is shared by all instances and only read afterwards.
     */
    private static final HashMap<String, Integer> m_opsHash = new HashMap<String, Integer>();
    static {
        m_opsHash.put("_get_default_value", Integer.valueOf(0));
        m_opsHash.put("get_sync", Integer.valueOf(1));
        m_opsHash.put("_get_allStates", Integer.valueOf(2));
        m_opsHash.put("set_sync", Integer.valueOf(3));
        m_opsHash.put("_get_name", Integer.valueOf(4));
        m_opsHash.put("publish_now", Integer.valueOf(5));
        m_opsHash.put("create_monitor", Integer.valueOf(6));
        m_opsHash.put("get_history", Integer.valueOf(7));
        m_opsHash.put("get_all_characteristics", Integer.valueOf(8));
        m_opsHash.put("_get_units", Integer.valueOf(9));
        m_opsHash.put("get_async", Integer.valueOf(10));
        m_opsHash.put("_get_resolution", Integer.valueOf(11));
        m_opsHash.put("set_nonblocking", Integer.valueOf(12));
        m_opsHash.put("set_async", Integer.valueOf(13));
        m_opsHash.put("_get_min_timer_trigger", Integer.valueOf(14));
        m_opsHash.put("create_postponed_monitor", Integer.valueOf(15));
        m_opsHash.put("_get_characteristic_component_name", Integer.valueOf(16));
        m_opsHash.put("_get_statesDescription", Integer.valueOf(17));
        m_opsHash.put("_get_condition", Integer.valueOf(18));
        m_opsHash.put("_get_default_timer_trigger", Integer.valueOf(19));
        m_opsHash.put("_get_description", Integer.valueOf(20));
        m_opsHash.put("find_characteristic", Integer.valueOf(21));
        m_opsHash.put("_get_format", Integer.valueOf(22));
        m_opsHash.put("get_characteristic_by_name", Integer.valueOf(23));
    }

    /**
     * Repository ids, with this interface first and then each interface it inherits from.
     * _all_interfaces returns this same array.
     */
    private String[] ids = { "IDL:alma/MonitorArchiver/RWCollectorListStatus:1.0",
            "IDL:alma/MonitorArchiver/PCollectorListStatus:1.0", "IDL:alma/ACS/CharacteristicModel:1.0",
            "IDL:alma/ACS/TypelessProperty:1.0", "IDL:alma/ACS/Property:1.0", "IDL:alma/ACS/OffShoot:1.0" };

    /**
     * Narrows the servant's own object reference to RWCollectorListStatus, so callers get the
     * typed interface rather than a plain CORBA object.
     */
    public RWCollectorListStatus _this() {
        return RWCollectorListStatusHelper.narrow(_this_object());
    }

    /**
     * Same as _this(), but the servant obtains its reference through the given ORB.
     */
    public RWCollectorListStatus _this(ORB orb) {
        return RWCollectorListStatusHelper.narrow(_this_object(orb));
    }

    /**
     * Decodes one request and builds its reply. Each case reads its in-arguments from _input in
     * IDL order before creating the reply, then writes the return value followed by any
     * out-arguments. Any other order would put the stream out of step with the caller's stub. The
     * returned stream is the reply the ORB sends back.
     */
    @Override
    public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) throws SystemException {
        OutputStream _out = null;

        // An operation name missing from the table is answered with BAD_OPERATION, a CORBA system
        // exception that travels back to the caller.
        Integer opsIndex = m_opsHash.get(method);
        if (null == opsIndex) {
            throw new BAD_OPERATION(method + " not found");
        }

        switch (opsIndex.intValue()) {
        case 0:
        {
            _out = handler.createReply();
            CollectorListStatusHelper.write(_out, default_value());
        }
            break;

        case 1:
        {
            // get_sync has an out Completion. The servant fills the holder, and its value is
            // written after the status value.
            CompletionHolder _arg0 = new CompletionHolder();
            _out = handler.createReply();
            CollectorListStatusHelper.write(_out, get_sync(_arg0));
            CompletionHelper.write(_out, _arg0.value);
        }
            break;

        case 2:
        {
            _out = handler.createReply();
            CollectorListStatusSeqHelper.write(_out, allStates());
        }
            break;

        case 3:
        {
            CollectorListStatus _arg0 = CollectorListStatusHelper.read(_input);
            _out = handler.createReply();
            CompletionHelper.write(_out, set_sync(_arg0));
        }
            break;

        case 4:
        {
            _out = handler.createReply();
            _out.write_string(name());
        }
            break;

        case 5:
        {
            _out = handler.createReply();
            // A void operation: the reply carries no body, and any exception thrown by the servant
            // propagates out of _invoke.
            publish_now();
        }
            break;

        case 6:
        {
            CBpattern _arg0 = CBpatternHelper.read(_input);
            CBDescIn _arg1 = CBDescInHelper.read(_input);
            _out = handler.createReply();
            MonitorpatternHelper.write(_out, create_monitor(_arg0, _arg1));
        }
            break;

        case 7:
        {
            // The IDL long arrives as a 32-bit int. The servant fills both holders, and the reply
            // is the int result, then the status sequence, then the time sequence, in that order.
            int _arg0 = _input.read_long();
            CollectorListStatusSeqHolder _arg1 = new CollectorListStatusSeqHolder();
            TimeSeqHolder _arg2 = new TimeSeqHolder();
            _out = handler.createReply();
            _out.write_long(get_history(_arg0, _arg1, _arg2));
            CollectorListStatusSeqHelper.write(_out, _arg1.value);
            TimeSeqHelper.write(_out, _arg2.value);
        }
            break;

        case 8:
        {
            _out = handler.createReply();
            PropertySetHelper.write(_out, get_all_characteristics());
        }
            break;

        case 9:
        {
            _out = handler.createReply();
            _out.write_string(units());
        }
            break;

        case 10:
        {
            CBpattern _arg0 = CBpatternHelper.read(_input);
            CBDescIn _arg1 = CBDescInHelper.read(_input);
            _out = handler.createReply();
            // Like publish_now, get_async, set_nonblocking and set_async return nothing, so only
            // the empty reply goes back.
            get_async(_arg0, _arg1);
        }
            break;

        case 11:
        {
            _out = handler.createReply();
            // resolution is an unsigned 64-bit value carried in a Java long, so values above
            // Long.MAX_VALUE appear negative on the Java side.
            _out.write_ulonglong(resolution());
        }
            break;

        case 12:
        {
            CollectorListStatus _arg0 = CollectorListStatusHelper.read(_input);
            _out = handler.createReply();
            set_nonblocking(_arg0);
        }
            break;

        case 13:
        {
            CollectorListStatus _arg0 = CollectorListStatusHelper.read(_input);
            CBvoid _arg1 = CBvoidHelper.read(_input);
            CBDescIn _arg2 = CBDescInHelper.read(_input);
            _out = handler.createReply();
            set_async(_arg0, _arg1, _arg2);
        }
            break;

        case 14:
        {
            _out = handler.createReply();
            _out.write_longlong(min_timer_trigger());
        }
            break;

        case 15:
        {
            // An unsigned 64-bit argument read into a signed long; the same sign rule as for
            // resolution applies.
            long _arg0 = _input.read_ulonglong();
            CBpattern _arg1 = CBpatternHelper.read(_input);
            CBDescIn _arg2 = CBDescInHelper.read(_input);
            _out = handler.createReply();
            MonitorHelper.write(_out, create_postponed_monitor(_arg0, _arg1, _arg2));
        }
            break;

        case 16:
        {
            _out = handler.createReply();
            _out.write_string(characteristic_component_name());
        }
            break;

        case 17:
        {
            _out = handler.createReply();
            stringSeqHelper.write(_out, statesDescription());
        }
            break;

        case 18:
        {
            _out = handler.createReply();
            ConditionSeqHelper.write(_out, condition());
        }
            break;

        case 19:
        {
            _out = handler.createReply();
            _out.write_longlong(default_timer_trigger());
        }
            break;

        case 20:
        {
            _out = handler.createReply();
            _out.write_string(description());
        }
            break;

        case 21:
        {
            String _arg0 = _input.read_string();
            _out = handler.createReply();
            stringSeqHelper.write(_out, find_characteristic(_arg0));
        }
            break;

        case 22:
        {
            _out = handler.createReply();
            _out.write_string(format());
        }
            break;

        case 23:
        {
            // This case is the only one in the switch with a user exception. If the servant throws
            // NoSuchCharacteristic, _out is reassigned to an exception reply that carries that
            // exception, and the ORB sends it instead of a result.
            try {
                String _arg0 = _input.read_string();
                _out = handler.createReply();
                _out.write_any(get_characteristic_by_name(_arg0));
            } catch (NoSuchCharacteristic _ex0) {
                _out = handler.createExceptionReply();
                NoSuchCharacteristicHelper.write(_out, _ex0);
            }
        }
            break;

        }

        // Every case assigns _out, and unknown names threw earlier, so a reply stream is returned
        // on each normal exit.
        return _out;
    } // _invoke

    /**
     * Ignores poa and obj_id, and returns the ids field itself rather than a copy.
     */
    @Override
    public String[] _all_interfaces(POA poa, byte[] obj_id) {
        return ids;
    }

} // class RWCollectorListStatusPOA
