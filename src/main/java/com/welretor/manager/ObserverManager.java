/*
 * Keeps the observing users of a relation, which is identified by a string relation id plus an
 * integer relation type, in the observer store. Single observers are added only when absent and
 * are removed by user id. Incoming reminders are routed to add or remove according to their
 * operation type. Whole lists are replaced by deleting every observer of the relation before
 * saving the new ones, and toParticipants turns stored observers into participant entries by
 * looking up each user.
 */
package com.welretor.manager;

import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Observer;
import com.welretor.dao.ObserverReminder;
import com.welretor.dao.User;
import com.welretor.repository.ObserverStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager {

    private static ObserverManager instance;
    /**
     * Static, so the store the constructor assigns is shared at class level; it is set when
     * getInstance first builds the instance.
     */
    private static ObserverStore repository;

    private ObserverManager() {
        repository = RepositoryHolder.getObserverStore();
    }

    public static ObserverManager getInstance() {
        if (instance == null) {
            instance = new ObserverManager();
        }
        return instance;
    }

    /**
     * Observers whose user cannot be found are skipped, so the result can be shorter than the
     * input; null or empty input gives an empty list.
     */
    public List<MissionParticipant> toParticipants(List<Observer> observers) {
        List<MissionParticipant> participants = new ArrayList<>();
        if (observers != null && observers.size() > 0) {
            for (Observer observer : observers) {
                User user = UserManager.getInstance().findUser(observer.getObserverUserId());
                if (user != null) {
                    participants.add(new MissionParticipant(user, false, false));
                }
            }
        }
        return participants;
    }

    /**
     * The lookup first means repeated calls for the same relation, type and user store one row;
     * with an empty relation id the lookup returns null, so a new observer is still saved.
     */
    public void addObserverIfAbsent(String relationId, int relationType, long userId) {
        Observer localObserver = findObserver(relationId, relationType, userId);
        if (localObserver == null) {
            Observer observer = new Observer();
            observer.setObserverUserId(userId);
            observer.setRelationId(relationId);
            observer.setRelationType(relationType);
            saveObserver(observer);
        }
    }

    /**
     * An empty relation id returns early and runs no delete.
     */
    public void removeObservers(String relationId, int relationType) {
        if (StringUtils.isEmpty(relationId)) {
            return;
        }
        repository.deleteObservers(relationId, relationType);
    }

    public void handleReminders(List<ObserverReminder> observerReminders) {
        if (observerReminders != null && observerReminders.size() > 0){
            for (ObserverReminder observerReminder : observerReminders){
                handleReminder(observerReminder);
            }
        }
    }

    public void handleReminder(ObserverReminder observerReminder) {
        if (observerReminder == null) {
            return;
        }
        String relationId = observerReminder.getRelationId();
        int relationType = observerReminder.getRelationType();
        long observerId = observerReminder.getObserverId();

        // 0 表示添加观察者，其余表示移除
        if (observerReminder.getOperationType() == 0) {
            // Operation type 0 adds the observer; every other value removes it.
            addObserverIfAbsent(relationId, relationType, observerId);
        } else {
            removeObserver(relationId, relationType, observerId);
        }
    }

    public void removeObserver(String relationId, int relationType, long observerId) {
        repository.deleteObserver(relationId, relationType, observerId);
    }

    /**
     * The delete runs before the save, so the given list replaces the old observers rather than
     * merging with them.
     */
    public void replaceObservers(String relationId, int relationType, List<Observer> observers) {
        repository.deleteObservers(relationId, relationType);
        repository.saveObservers(observers);
    }

    public void saveObserver(Observer observer) {
        if (observer != null) {
            repository.saveObserver(observer);
        }
    }

    /**
     * An empty relation id returns null without querying the store.
     */
    public Observer findObserver(String relationId, int relationType, long observerId) {
        if (!StringUtils.isEmpty(relationId)){
            return repository.getObserver(relationId, relationType, observerId);
        }
        return null;
    }

    /**
     * An empty relation id gives a new empty list instead of a query.
     */
    public List<Observer> listObservers(String relationId, int relationType) {
        if (!StringUtils.isEmpty(relationId)){
            return repository.getObservers(relationId, relationType);
        }
        return new ArrayList<>();
    }

    /**
     * Existing observers are deleted even when users is null or empty, so such a call leaves the
     * relation with no observers.
     */
    public void replaceObserverUsers(String relationId, int relationType, List<User> users) {
        repository.deleteObservers(relationId, relationType);

        if (users == null || users.size() == 0) {
            return;
        }

        List<Observer> observers = new ArrayList<>();
        for (User user : users) {
            Observer observer = new Observer();
            observer.setRelationType(relationType);
            observer.setRelationId(String.valueOf(relationId));
            // Each user's unique id becomes the observer user id; the relation id and type come
            // from the arguments.
            observer.setObserverUserId(user.getUniqueId());
            observers.add(observer);
        }

        repository.saveObservers(observers);
    }
}
