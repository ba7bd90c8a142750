/* Stand-in for the jmix subscription API (not the maker's code): a subscription to a record, chain or message
   queue of the running engine. subscribe() gives the observers not yet served a download (begin, an add per
   current record, end), then they get the live adds, updates, deletes (and user actions on a queue), all on the
   engine's dispatcher thread, until unsubscribe(). */
package com.selvolix.jmix.subscribe;

import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;
import com.selvolix.mkv.MkvDaemon;
import com.selvolix.mkv.MkvRecord;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv_wrappers.IMkvRecord;
import com.selvolix.mkv_wrappers.impl.MkvRecordImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

final class Subscription implements ISubscription, MkvDaemon.Watcher {
    private final MkvDaemon.Kind kind;
    private final String name;
    private final ISubscriptionConfiguration configuration;
    private final List<ISubscriptionObserverExt> observers = new CopyOnWriteArrayList<>();
    private final List<ISubscriptionObserverExt> live = new CopyOnWriteArrayList<>();
    private volatile List<ISubscriptionObserverExt> downloading = List.of();
    private volatile boolean inDownload;
    private volatile MkvDaemon daemon;

    Subscription(MkvDaemon.Kind kind, String name, ISubscriptionConfiguration configuration) {
        this.kind = kind;
        this.name = name;
        this.configuration = configuration;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addObserver(ISubscriptionObserverExt observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void subscribe() {
        MkvDaemon current = MkvDaemon.current();
        if (current != daemon) {
            live.clear();
        }
        List<ISubscriptionObserverExt> fresh = observers.stream().filter(o -> !live.contains(o)).toList();
        if (current == daemon && fresh.isEmpty()) {
            return;
        }
        daemon = current;
        downloading = fresh;
        current.watch(kind, name, this);
    }

    @Override
    public void unsubscribe() {
        live.clear();
        downloading = List.of();
        MkvDaemon d = daemon;
        daemon = null;
        if (d != null) {
            try {
                d.unwatch(kind, name, this);
            } catch (IllegalStateException e) {
                // the engine is stopped: nothing is delivered any more
            }
        }
    }

    private void each(List<ISubscriptionObserverExt> targets, Consumer<ISubscriptionObserverExt> call) {
        for (ISubscriptionObserverExt o : targets) {
            MkvDaemon.safely("subscription observer " + o, () -> call.accept(o));
        }
    }

    @Override
    public void begin() {
        inDownload = true;
        each(downloading, ISubscriptionObserverExt::onDownloadBegin);
    }

    @Override
    public void onRecord(MkvDaemon.Change change, MkvRecord record, MkvSupply image) {
        IRecordEvent event = new RecordEvent(new MkvRecordImpl(record), image);
        if (configuration != null && configuration.getSupplyLogLevel() == SupplyLogLevel.HIGH) {
            System.out.println("[JMIX] Subscription {" + name + "} " + change + " " + event);
        }
        List<ISubscriptionObserverExt> targets = inDownload ? downloading : live;
        switch (change) {
            case ADD:
                each(targets, o -> o.onRecordAdd(event));
                break;
            case UPDATE:
                each(targets, o -> o.onRecordUpdate(event));
                break;
            default:
                each(targets, o -> o.onRecordDelete(event));
        }
    }

    @Override
    public void end() {
        List<ISubscriptionObserverExt> served = downloading;
        each(served, ISubscriptionObserverExt::onDownloadEnd);
        live.addAll(served);
        downloading = List.of();
        inDownload = false;
    }

    @Override
    public void userAction(int code, String message) {
        IUserAction action = new UserAction(code, message);
        each(live, o -> {
            if (o instanceof IQueueObserverExt) {
                ((IQueueObserverExt) o).onUserAction(action);
            }
        });
    }

    @Override
    public void error(String message) {
        IError error = new IError() {
            @Override
            public String toString() {
                return message;
            }
        };
        List<ISubscriptionObserverExt> targets = downloading.isEmpty() ? live : downloading;
        downloading = List.of();
        each(targets, o -> o.onError(error));
    }

    @Override
    public String toString() {
        return "Subscription{" + kind + " " + name + "}";
    }

    private static final class RecordEvent implements IRecordEvent {
        private final IMkvRecord record;
        private final MkvSupply supply;

        RecordEvent(IMkvRecord record, MkvSupply supply) {
            this.record = record;
            this.supply = supply;
        }

        @Override
        public IMkvRecord getRecord() {
            return record;
        }

        @Override
        public MkvSupply getSupply() {
            return supply;
        }

        @Override
        public String toString() {
            return "{Record=" + record.getName() + ", Supply=" + supply + "}";
        }
    }

    private static final class UserAction implements IUserAction {
        private final Integer code;
        private final String message;

        UserAction(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public Integer getUserCode() {
            return code;
        }

        @Override
        public String getUserMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "{UserCode=" + code + ", UserMessage=" + message + "}";
        }
    }
}
