package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.SapLog;

import org.springframework.data.repository.CrudRepository;

public interface SapLogRepository extends CrudRepository<SapLog, Long> {
}
