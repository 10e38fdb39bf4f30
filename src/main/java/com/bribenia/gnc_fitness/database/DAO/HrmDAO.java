/*
 * ORMLite DAO for HRM rows with only the inherited operations; HRM's @DatabaseTable names it, so
 * getDao hands out this class for that model.
 */
package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class HrmDAO extends BaseDaoImpl<HRM, Integer> {

    public HrmDAO(ConnectionSource connectionSource, Class<HRM> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
