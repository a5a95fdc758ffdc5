package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.SuperUserRequest;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

public interface FakeSuperUserRequestRepository extends Repository<SuperUserRequest, Long> {

    /**
     * Moves the start of every super user process back by a random number of whole days, up to daysBack.
     */
    @Modifying
    @Query(value = "UPDATE act_hi_procinst SET start_time_ = start_time_ - floor(random() * (?1 + 1)) * interval '1 day'"
            + " WHERE proc_def_id_ LIKE 'superUserProcess:%'", nativeQuery = true)
    void changeRandomlyProcessStartDays(int daysBack);
}
