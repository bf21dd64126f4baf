// Makes src/main/assets/lunareclipses.db, the elements read by LunarEclipseCalculator, for every
// lunar eclipse from 2000 to 2100, from the astronomy-engine ephemeris.
// Usage (modules installed outside the repo): cd /tmp/x && npm i astronomy-engine@2.1.19 better-sqlite3@12.11.1
//   NODE_PATH=/tmp/x/node_modules node tools/make_lunar_eclipses.js src/main/assets/lunareclipses.db
const A = require('astronomy-engine');
const Sqlite = require('better-sqlite3');
const J2000 = 2451545.0, KM_PER_AU = 149597870.7;
const KIND = { total: 1, partial: 2, penumbral: 3 };

// Geocentric apparent right ascension and declination (degrees) and distance (km) of the Moon.
function moon(time) {
    const v = A.RotateVector(A.Rotation_EQJ_EQD(time), A.GeoMoon(time));
    const eq = A.EquatorFromVector(v);
    return { ra: eq.ra * 15, dec: eq.dec, km: eq.dist * KM_PER_AU };
}

// Least-squares coefficients c0 + c1*x + c2*x^2.
function fit2(xs, ys) {
    const s = Array(5).fill(0), r = [0, 0, 0];
    xs.forEach((x, i) => { for (let k = 0; k < 5; k++) s[k] += x ** k; for (let k = 0; k < 3; k++) r[k] += ys[i] * x ** k; });
    const m = [[s[0], s[1], s[2], r[0]], [s[1], s[2], s[3], r[1]], [s[2], s[3], s[4], r[2]]];
    for (let i = 0; i < 3; i++) for (let j = 0; j < 3; j++) if (j !== i) {
        const f = m[j][i] / m[i][i];
        for (let k = i; k < 4; k++) m[j][k] -= f * m[i][k];
    }
    return [0, 1, 2].map(i => m[i][3] / m[i][i]);
}

const db = new Sqlite(process.argv[2] || 'lunareclipses.db');
db.exec('DROP TABLE IF EXISTS elements; CREATE TABLE elements ('
    + Array.from({ length: 22 }, (_, i) => 'e' + i + ' REAL').join(', ') + ')');
const insert = db.prepare('INSERT INTO elements VALUES (' + Array(22).fill('?').join(', ') + ')');
db.transaction(() => {
    for (let e = A.SearchLunarEclipse(new Date(Date.UTC(2000, 0, 1))); e.peak.date.getUTCFullYear() <= 2100;
            e = A.NextLunarEclipse(e.peak)) {
        const jdTT = e.peak.tt + J2000;
        const day = Math.floor(jdTT - 0.5) + 0.5;           // 0h TD of the eclipse's TD day
        const t0 = Math.round((jdTT - day) * 24);            // whole TD hour nearest greatest eclipse
        const tMax = (jdTT - day) * 24 - t0;                 // hours of TD from t0
        const dT = (e.peak.tt - e.peak.ut) * 86400;          // TD - UT in seconds
        const gst = A.SiderealTime(new A.AstroTime(day - J2000 + t0 / 24)); // at UT = t0
        const m = moon(e.peak);
        const c = (sd, sign) => sd > 0 ? tMax + sign * sd / 60 : 0;
        const pts = [], ras = [], decs = [];
        for (let t = c(e.sd_penum, -1) - 0.5; t <= c(e.sd_penum, 1) + 0.5; t += 1 / 6) {
            const p = moon(A.MakeTime(e.peak.ut + (t - tMax) / 24));
            pts.push(t);
            ras.push(m.ra + ((p.ra - m.ra + 540) % 360) - 180); // no jump at 360 degrees
            decs.push(p.dec);
        }
        insert.run([e.peak.ut + J2000, t0, dT, 0, dT, KIND[e.kind], gst,
            Math.asin(6378.14 / m.km) * 180 / Math.PI, Math.asin(1737.4 / m.km) * 180 / Math.PI,
            c(e.sd_penum, -1), c(e.sd_partial, -1), c(e.sd_total, -1), tMax,
            c(e.sd_total, 1), c(e.sd_partial, 1), c(e.sd_penum, 1),
            ...fit2(pts, ras), ...fit2(pts, decs)]);
    }
})();
db.close();
