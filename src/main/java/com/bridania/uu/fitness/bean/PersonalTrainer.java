package com.bridania.uu.fitness.bean;

import java.util.ArrayList;

/**
 * Reply of train/train_detail: the steps of one guide in order.
 */
public class PersonalTrainer {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public ArrayList<PersonalTrainerBean> lists;
    }
}
