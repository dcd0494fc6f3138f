/*
 * Turns consumed events into analytics events sent through the injected FlurryApi. Each
 * FlurryMappedEvent names one event id and lists parts concatenated into the analytics event name,
 * with Integer parts replaced by the event argument at that index. For a matching event, every
 * mapping runs in turn under a lock. The mappings share the consumer's StringBuilder and one
 * PropertiesHelper, whose map gathers parameters from the optional injector and the fillProperties
 * hook before logging.
 */
package lorvario.common.gdx.api;

import java.util.HashMap;
import java.util.Map;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.impl.EventConsumerSubscribeManager;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.array.ArrayUtils;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;

public class FlurryConsumer extends GenericBean implements IContextAware, Initializing {

	@Autowired
	public EventConsumerSubscribeManager subscribeManager;

	@Autowired
	public FlurryApi flurryApi;

	private IContext context;

	private final StringBuilder sb = new StringBuilder(64);

	private final PropertiesHelper propertiesHelper = new PropertiesHelper();

	/**
	 * Starts empty, so until it is filled consumeEvent logs nothing.
	 */
	private FlurryMappedEvent[] mEventMapping = {};

	protected void logFlurryEvent(String eventId, Map<String, String> params) {
		// The name built by handle must be non-empty, so a mapping needs at least one
		// concatenation part or some text from appendEventInfo.
		assert !StringHelper.isEmpty(eventId);
		if (params.isEmpty()) {
			flurryApi.logEvent(eventId);
		} else {
			// copy, the helper map is reused for the next event
			flurryApi.logEvent(eventId, new HashMap<String, String>(params));
		}
	}

	@Override
	public void setContext(IContext context) {
		this.context = context;
	}

	@Override
	public void consumeEvent(IEvent event) {
		// A pre-check so unrelated events never take the lock; handle re-checks the id for each
		// mapping, and several mappings for one id each log separately.
		if (matchesAnyEvent(event)) {
			// Held across all mappings because sb and the helper's map are reset and refilled by
			// each one.
			synchronized (this) {
				propertiesHelper.event = event;
				for (FlurryMappedEvent m : mEventMapping) {
					m.handle(propertiesHelper);
				}
			}
		}
	}

	private boolean matchesAnyEvent(IEvent event) {
		boolean matched = false;
		for (FlurryMappedEvent mappedEvent : mEventMapping) {
			if (event.is(mappedEvent.mEventId)) {
				matched = true;
				break;
			}
		}
		return matched;
	}

	public class FlurryMappedEvent {

		private String mEventId;

		private Object[] mParams;

		private IPropertiesInjector mInjector;

		private IConditionChecker conditionChecker;

		public FlurryMappedEvent(String eventId, Object... conatenationParams) {
			this(eventId, null, null, conatenationParams);
		}

		public FlurryMappedEvent(String eventId, IPropertiesInjector injector, Object... conatenationParams) {
			this(eventId, injector, null, conatenationParams);
		}

		public FlurryMappedEvent(String eventId, IConditionChecker checker, Object... conatenationParams) {
			this(eventId, null, checker, conatenationParams);
		}

		public FlurryMappedEvent(String eventId, IPropertiesInjector injector, IConditionChecker checker, Object... conatenationParams) {
			assert !StringHelper.isEmpty(eventId);

			mEventId = eventId;
			mParams = conatenationParams;
			mInjector = injector;
			conditionChecker = checker;

			if (mParams != null) {
				for (Object o : mParams) {
					// An injector passed here would only be appended as text via toString instead
					// of being run.
					assert !(o instanceof IPropertiesInjector);
					assert o != null;
				}
			}
		}

		private void handle(PropertiesHelper helper) {
			IEvent event = helper.event;
			if (event.is(mEventId)) {
				try {
					// The checker runs before accepts, and if either returns false the event is
					// skipped without logging.
					if ((conditionChecker == null || conditionChecker.checkCondition(event)) &&
							accepts(event)) {
						// Both buffers are shared across mappings, so they are cleared before each
						// build.
						sb.setLength(0);
						helper.paramsMap.clear();

						if (includeArgs()) {
							Object[] args = event.getArgs();
							for (Object param : mParams) {
								// For parts {"level_", 2} and args {"a", "b", 7} the name becomes
								// level_7; an index of 5 would give MISSING ARG 5.
								appendArg(args, param, sb);
							}
						}
						appendEventInfo(event, sb);

						if (mInjector != null) {
							mInjector.addProperties(helper);
						}
						fillProperties(helper);
						logFlurryEvent(sb.toString(), helper.paramsMap);
					}
				} catch (Exception e) {
					// Caught per mapping, so one failing mapping or injector does not stop the
					// remaining ones.
					log.error("FlurryConsumer event error ", e);
				}
			}
		}

		/**
		 * Subclasses can return false to skip the concatenation parts and build the name from
		 * appendEventInfo alone.
		 */
		protected boolean includeArgs() {
			return true;
		}

		protected boolean accepts(IEvent event) {
			return true;
		}

		/** @param builder
		 *    filled with {@link #mParams} */
		protected void appendEventInfo(IEvent event, StringBuilder builder) {}

		protected void fillProperties(PropertiesHelper helper) {}

		private void appendArg(Object[] args, Object arg, StringBuilder builder) {
			if (arg == null) {
				builder.append("NULL");
			} else if (arg instanceof Integer) {
				builder.append(argToString(args, (Integer) arg));
			} else {
				builder.append(arg.toString());
			}
		}

		private String argToString(Object[] args, int index) {
			return args != null && ArrayUtils.isValidIndex(args, index) ? String.valueOf(args[index]) : "MISSING ARG "
					+ index;
		}
	}

	public interface IConditionChecker {
		boolean checkCondition(IEvent event);
	}

	public interface IPropertiesInjector {
		void addProperties(PropertiesHelper helper);
	}

	public class PropertiesHelper {

		private PropertiesHelper() {
			paramsMap = new HashMap<String, String>(10);
		}

		private final HashMap<String, String> paramsMap;

		private IEvent event;

		public final IEvent getEvent() {
			return event;
		}

		public final Map<String, String> getMap() {
			return paramsMap;
		}

		public final void put(String key, Object value) {
			paramsMap.put(key, String.valueOf(value));
		}

		public final void put(int eventArgsId, String key) {
			// The cast makes String.valueOf take its Object overload, so a null argument is stored
			// as the text null.
			paramsMap.put(key, String.valueOf((Object) event.getArg(eventArgsId)));
		}

		public <T> T getArg(Class<T> type, int id) {
			return event.getArg(type, id);
		}

	}

}
