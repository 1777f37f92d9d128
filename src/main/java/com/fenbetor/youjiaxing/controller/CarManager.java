/*
 * Keeps the logged-in user's car list in memory in a lazily created singleton. The list is loaded
 * from UserManager's stored user on first use and written back there after an add, or a delete
 * while a user is logged in. Cars are keyed by an hp string of the form number:engine number. One
 * registered OnCarMenuClickListener is told after an add, a delete or an update request. clearCars
 * drops the cache, so the next getCars reloads it.
 */
package com.fenbetor.youjiaxing.controller;

import android.content.Context;

import cn.com.renvetra.net.model.CarLicence;
import cn.com.renvetra.net.model.User;

import com.fenbetor.youjiaxing.listener.OnCarMenuClickListener;

import java.util.ArrayList;
import java.util.List;

public class CarManager {

    private static CarManager instance = null;
    private OnCarMenuClickListener mOnCarMenuClickListener;
    private List<CarLicence> mCars;

    private CarManager() {
    }

    public static CarManager getInstance() {
        if(instance == null){
            synchronized (CarManager.class){
                if(instance == null) {
                    instance = new CarManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener is kept, and registering again replaces it.
     */
    public void registerListener(OnCarMenuClickListener listener) {
        this.mOnCarMenuClickListener = listener;
    }

    /**
     * Appends the stored user's cars to mCars, creating the list if needed. It is called only from
     * getCars while mCars is null, so cars are never added twice. With no logged-in user or no car
     * list, mCars stays null.
     */
    private void initCarData(Context context){
        User user = UserManager.getInstance().getUser(context);
        if (user != null) {
            List<CarLicence> cars = user.getCars();
            if (cars != null && cars.size() >= 0) {
                if (mCars == null) {
                    mCars = new ArrayList<>();
                }
                mCars.addAll(cars);
            }
        }
    }

    public void addCar(Context context, String carNumber, String carEngineNumber, String carLogoUrl) {
        User user = UserManager.getInstance().getUser(context);
        if (user != null) {
            // The saved cars are loaded first, so the new car is added to them.
            if (getCars(context) == null) {
                mCars = new ArrayList<>();
            }
            CarLicence car = new CarLicence();
            // The key joins the number and the engine number with a colon, and deleteCar matches
            // on the same format.
            car.setHp(carNumber + ":" + carEngineNumber);
            car.setLogo(carLogoUrl);
            mCars.add(car);
            // The whole list is set on the user and saved through UserManager, which also fires
            // its own update listener.
            user.setCars(mCars);

            UserManager.getInstance().updateUser(context, user);

            if (mOnCarMenuClickListener != null) {
                mOnCarMenuClickListener.onClickCarAdd();
            }
        }
    }

    public void deleteCar(Context context, String carNumber, String carEngineNumber) {
        // Only cars already in mCars are searched. A null list isn't loaded from the user here,
        // and no delete callback fires.
        if (mCars == null || mCars.size() == 0) {
            return;
        }

        User user = UserManager.getInstance().getUser(context);
        // Only the first matching car is removed. The break leaves the loop right after remove, so
        // the for-each iterator is not advanced over the changed list.
        for(CarLicence car : mCars){
            if (car.getHp().equals(carNumber + ":" + carEngineNumber)) {
                mCars.remove(car);
                break;
            }
        }
        // user is null once the login has ended; there is then no stored user to update.
        if (user != null) {
            user.setCars(mCars);

            UserManager.getInstance().updateUser(context, user);
        }

        // Fires even when no car matched the key.
        if (mOnCarMenuClickListener != null) {
            mOnCarMenuClickListener.onClickCarDelete();
        }
    }

    public void updateCar(){
        if (mOnCarMenuClickListener != null) {
            mOnCarMenuClickListener.onClickCarUpdate();
        }
    }

    /**
     * Returns the shared list itself, so a caller's changes alter the cache. It is null when there
     * is no user or the user has no cars.
     */
    public List<CarLicence> getCars(Context context) {
        if(mCars == null){
            initCarData(context);
        }
        return mCars;
    }

    public void clearCars() {
        mCars = null;
    }
}
