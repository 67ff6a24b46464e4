/*
 * Turns a company ranking payload into a CompanyResult. Each listed company is flagged by whether
 * its id matches the caller's own company, and the indate, start and end times of the last listed
 * company are copied out.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import java.util.Objects;

import kotlin.collections.CollectionsKt;

final class CompanyListToResult implements Function<Ranking.CompanyListResult, Ranking.CompanyResult> {
    public static final CompanyListToResult INSTANCE = new CompanyListToResult();

    @Override
    public Ranking.CompanyResult apply(Ranking.CompanyListResult it) {
        for (Ranking.Company company : it.getItems()) {
            // Objects.equals treats two null ids as equal. For ids A, B and C with own id B, only
            // B is flagged.
            company.setMyCompany(Objects.equals(it.getMyCompany().getCompId(), company.getCompId()));
        }
        // The own-company object is flagged even when it is not among the items.
        it.getMyCompany().setMyCompany(true);

        // An empty item list gives null for all three dates.
        Ranking.Company last = CollectionsKt.lastOrNull(it.getItems());
        Ranking.Company lastForStart = CollectionsKt.lastOrNull(it.getItems());
        Ranking.Company lastForEnd = CollectionsKt.lastOrNull(it.getItems());
        return new Ranking.CompanyResult(
                it.getItems(),
                it.getMyCompany(),
                last != null ? last.getIndate() : null,
                lastForStart != null ? lastForStart.getStartDatetime() : null,
                lastForEnd != null ? lastForEnd.getEndDatetime() : null
        );
    }
}
