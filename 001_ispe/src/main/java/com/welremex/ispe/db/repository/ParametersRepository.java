package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.Parameters;

import org.springframework.data.repository.CrudRepository;

public interface ParametersRepository extends CrudRepository<Parameters, Long> {
}
