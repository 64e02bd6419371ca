/*
 * Holds a user id and an amount, passed to UserDao.award.
 */
package example.model;

public class Point {

    private long userId;

    private int amount;
}
